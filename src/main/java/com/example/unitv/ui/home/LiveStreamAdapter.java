/*
 * Binds home-screen channel rows to the caller's list and reads that list in place. The caller
 * must notify the adapter of any change it makes to the list. Binding one of the last few rows
 * asks the listener for the next page, unless a load is running or the last page was reached. One
 * row at a time is marked selected for the playing channel, and D-pad up from the first row sends
 * focus to the "tv" menu item through MainActivityCallbacks.
 */
package com.example.unitv.ui.home;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.model.LiveStream;
import com.example.unitv.ui.MainActivityCallbacks;
import com.example.unitv.util.GlideRetryHelper;

import java.util.List;

/**
 * Channel rows of the home screen. The list is the caller's own and is read in place; the row of
 * the playing channel is shown selected.
 */
public class LiveStreamAdapter extends RecyclerView.Adapter<LiveStreamAdapter.ViewHolder> {
    /** Rows left below the bound one when the next page is asked for. */
    private static final int NEXT_PAGE_THRESHOLD = 5;

    /**
     * The adapter only asks; fetching, appending and notifying are left to the listener.
     */
    public interface OnRequestNextPageListener {
        void onRequestNextPage();
        boolean isLastPage();
        boolean isLoading();
    }

    public interface OnChannelClickListener {
        void onChannelClick(LiveStream canal);
    }

    private final Context context;
    private final List<LiveStream> canais;
    private final OnRequestNextPageListener nextPageListener;
    private final OnChannelClickListener clickListener;
    private final MainActivityCallbacks callbacks;
    /**
     * -1 means no channel is playing, so no row starts selected.
     */
    private int currentlyPlayingChannelId = -1;

    public LiveStreamAdapter(Context context, List<LiveStream> canais, OnRequestNextPageListener nextPageListener,
                             OnChannelClickListener clickListener, MainActivityCallbacks callbacks) {
        this.context = context;
        this.canais = canais;
        this.nextPageListener = nextPageListener;
        this.clickListener = clickListener;
        this.callbacks = callbacks;
    }

    /** Marks the row of streamId as playing; -1 marks none. */
    public void setCurrentlyPlayingChannel(int streamId) {
        // Only rows with the old or new id are refreshed; e.g. moving from 7 to 12 redraws just
        // those rows, and duplicate ids in the list are all redrawn.
        int previous = currentlyPlayingChannelId;
        currentlyPlayingChannelId = streamId;
        for (int i = 0; i < canais.size(); i++) {
            int id = canais.get(i).getStreamId();
            if (id == previous || id == streamId) {
                notifyItemChanged(i);
            }
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_canal_home, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LiveStream canal = canais.get(position);
        holder.txtNumero.setText(String.valueOf(canal.getNum()));
        holder.txtNome.setText(canal.getName());
        // Null or whitespace-only icons get the placeholder, so Glide never loads an empty URL.
        if (canal.getStreamIcon() == null || canal.getStreamIcon().trim().isEmpty()) {
            holder.imgLogo.setImageResource(R.drawable.bg_head_placehoder);
        } else {
            GlideRetryHelper.loadChannelIcon(context, canal.getStreamIcon(), holder.imgLogo, null);
        }
        // Rebinding resets the mark, so a recycled row never keeps another channel's selection.
        holder.itemView.setSelected(canal.getStreamId() == currentlyPlayingChannelId);
        // The first row leads up to the "Assistir TV" menu item.
        holder.itemView.setNextFocusUpId(position == 0 ? R.id.menu_tv : View.NO_ID);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time, because the bound position goes stale after rows
            // are inserted or removed.
            int pos = holder.getBindingAdapterPosition();
            if (pos != RecyclerView.NO_POSITION && clickListener != null) {
                clickListener.onChannelClick(canais.get(pos));
            }
        });
        // Key listeners run before default focus navigation, so when callbacks is set this
        // consumes DPAD_UP on the first row, and the nextFocusUpId above only takes effect when
        // callbacks is null.
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP
                    && holder.getBindingAdapterPosition() == 0 && callbacks != null) {
                callbacks.onGoToMenu("tv");
                return true;
            }
            return false;
        });

        // With 50 rows, binding position 45 or later asks for the next page; the isLoading check
        // stops rows 46 to 49 from asking again while that request runs.
        if (nextPageListener != null && position >= getItemCount() - NEXT_PAGE_THRESHOLD
                && !nextPageListener.isLoading() && !nextPageListener.isLastPage()) {
            nextPageListener.onRequestNextPage();
        }
    }

    @Override
    public int getItemCount() {
        return canais.size();
    }

    /**
     * Holds the three row views, found once, so binding does not search the layout again.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView txtNumero;
        final ImageView imgLogo;
        final TextView txtNome;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            txtNumero = itemView.findViewById(R.id.txtNumeroCanal);
            imgLogo = itemView.findViewById(R.id.imgLogoCanal);
            txtNome = itemView.findViewById(R.id.txtNomeCanal);
        }
    }
}

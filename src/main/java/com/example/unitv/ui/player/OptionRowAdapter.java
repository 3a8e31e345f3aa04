/*
 * Base for the player's option rows. It holds the options and one selected index, inflates a
 * single text item per option, and shows the selected one through the view's selected state. On a
 * click, it moves the highlight, then lets the subclass update its own data through
 * onOptionSelected, then tells the listener. Subclasses supply the labels and set the list and
 * initial selection through setOptions.
 */
package com.example.unitv.ui.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Base das linhas de opções do player (resolução, proporção, episódios): um item focável por
 * opção, com o selecionado marcado. Um clique marca o item e avisa o listener.
 */
abstract class OptionRowAdapter<T> extends RecyclerView.Adapter<OptionRowAdapter.OptionViewHolder> {

    public interface OnOptionClickListener<T> {
        void onOptionClick(T option);
    }

    private final LayoutInflater inflater;
    /**
     * Protected so subclasses can walk the current options, for example to reset their own
     * selected flags.
     */
    protected final List<T> options = new ArrayList<>();
    private OnOptionClickListener<T> listener;
    /**
     * -1 means no row is marked.
     */
    private int selectedPosition = -1;

    OptionRowAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    protected abstract String getLabel(T option);

    /** Chamado ao clicar, antes do listener; as opções com flag própria a atualizam aqui. */
    protected void onOptionSelected(T option) {
    }

    /**
     * selected must be an index into newOptions, or -1 for none.
     */
    void setOptions(List<T> newOptions, int selected) {
        options.clear();
        options.addAll(newOptions);
        selectedPosition = selected;
        notifyDataSetChanged();
    }

    void setListener(OnOptionClickListener<T> listener) {
        this.listener = listener;
    }

    void select(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // -1 on either side skips that notification, so only rows that exist are refreshed.
        if (old != -1) notifyItemChanged(old);
        if (position != -1) notifyItemChanged(position);
    }

    @NonNull
    @Override
    public OptionViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        TextView view = (TextView) inflater.inflate(R.layout.item_player_option, parent, false);
        OptionViewHolder holder = new OptionViewHolder(view);
        // Attached once per holder, with the position looked up on each click. Rebinding never
        // stacks listeners, and a row that moved still maps to its current option.
        view.setOnClickListener(v -> {
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            T option = options.get(pos);
            // Order matters: the highlight moves first, then subclasses update their flags, then
            // the listener runs and can already read the new flags.
            select(pos);
            onOptionSelected(option);
            if (listener != null) listener.onOptionClick(option);
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull OptionViewHolder holder, int position) {
        holder.label.setText(getLabel(options.get(position)));
        // O fundo do item mostra o estado selecionado, separado do foco
        holder.label.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class OptionViewHolder extends RecyclerView.ViewHolder {
        final TextView label;

        OptionViewHolder(TextView itemView) {
            super(itemView);
            label = itemView;
        }
    }
}

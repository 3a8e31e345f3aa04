/*
 * Shows one cell per date with a weekday abbreviation and a day/month label, and keeps a single
 * highlighted index. The highlight lives only in selectedPosition. Binding turns it into the item
 * view's selected state, and setSelectedPosition refreshes just the old and new rows. A click goes
 * through that same method before the listener is called, so the listener runs with the new
 * highlight already set.
 */
package com.example.unitv.ui.jogos;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Days with games. A click (or OK) moves the highlight to the chosen day, then tells the listener.
 */
public class DateAdapter extends RecyclerView.Adapter<DateAdapter.ViewHolder> {

    public interface OnDateClickListener {
        void onDateClicked(Date date, int position);
    }

    /**
     * Held by reference, and updateDates clears and refills this same list, so the list passed to
     * the constructor changes along with it.
     */
    private final List<Date> dates;
    private final OnDateClickListener listener;
    /**
     * Not reset by updateDates, so the highlight stays on the same index whatever date lands
     * there.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private final SimpleDateFormat weekdayFormat = new SimpleDateFormat("EEE", new Locale("pt", "BR"));
    private final SimpleDateFormat dayFormat = new SimpleDateFormat("dd/MM", Locale.getDefault());

    public DateAdapter(List<Date> dates, OnDateClickListener listener) {
        this.dates = dates;
        this.listener = listener;
    }

    public void updateDates(List<Date> newDates) {
        dates.clear();
        dates.addAll(newDates);
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // Only the two affected rows rebind. The NO_POSITION check skips the first selection, when
        // no row was highlighted yet.
        if (old != RecyclerView.NO_POSITION) notifyItemChanged(old);
        notifyItemChanged(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_jogos_date, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Date date = dates.get(position);
        // The weekday name comes from the Brazilian Portuguese locale, then is upper-cased using
        // the default locale.
        holder.weekday.setText(weekdayFormat.format(date).toUpperCase());
        holder.day.setText(dayFormat.format(date));
        holder.itemView.setSelected(position == selectedPosition);
        holder.itemView.setOnClickListener(v -> {
            // The position is read when the click happens, not captured at bind, so the date
            // matches the row even after items move. NO_POSITION means the row is leaving the
            // adapter, and the click is dropped.
            int pos = holder.getBindingAdapterPosition();
            if (pos == RecyclerView.NO_POSITION) return;
            setSelectedPosition(pos);
            if (listener != null) listener.onDateClicked(dates.get(pos), pos);
        });
    }

    @Override
    public int getItemCount() {
        return dates.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView weekday;
        final TextView day;

        ViewHolder(View itemView) {
            super(itemView);
            weekday = itemView.findViewById(R.id.txt_weekday);
            day = itemView.findViewById(R.id.txt_day);
        }
    }
}

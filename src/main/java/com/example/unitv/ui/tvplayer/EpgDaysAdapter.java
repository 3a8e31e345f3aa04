/*
 * Lists the days that have entries in a channel's programme guide, one selectable row per day, for
 * remote-control navigation. updateDates reduces the guide events to sorted yyyyMMdd day keys;
 * when none parse, it uses the seven days centred on today. Each row shows its key as day-month
 * plus a short uppercase day name, and is marked selected when it equals the stored selected key,
 * which starts as today. A click or OK/Enter press sets the selection, refreshes the old and new
 * rows and passes the key to the listener. getSelectedPosition lets the caller scroll to the
 * selected row.
 */
package com.example.unitv.ui.tvplayer;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.unitv.R;
import com.example.unitv.model.EpgEvent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class EpgDaysAdapter extends RecyclerView.Adapter<EpgDaysAdapter.ViewHolder> {

    private final Context context;
    private final List<String> availableDates;
    private final OnDayClickListener clickListener;
    /**
     * Reused across binds for display; both formats use the default locale, so day names follow
     * the device language.
     */
    private final SimpleDateFormat displayDateFormat;
    private final SimpleDateFormat dayNameFormat;
    /**
     * Holds a yyyyMMdd key. That key need not be in the list, in which case no row shows as
     * selected.
     */
    private String selectedDate;

    public interface OnDayClickListener {
        void onDayClick(String date);
    }

    public EpgDaysAdapter(Context context, OnDayClickListener clickListener) {
        this.context = context;
        this.availableDates = new ArrayList<>();
        this.clickListener = clickListener;
        this.displayDateFormat = new SimpleDateFormat("dd-MM", Locale.getDefault());
        this.dayNameFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        this.selectedDate = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dia_epg, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        String date = availableDates.get(position);
        
        try {
            // A key that fails to parse falls back to showing the raw key, with "---" as the day
            // name.
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            Date dateObj = inputFormat.parse(date);
            
            if (dateObj != null) {
                String displayDate = displayDateFormat.format(dateObj);
                String dayName = dayNameFormat.format(dateObj).toUpperCase();

                holder.txtDate.setText(displayDate);  // Número primeiro: 29-11
                holder.txtDay.setText(dayName);        // Dia depois: FRI
            } else {
                holder.txtDate.setText(date);
                holder.txtDay.setText("---");
            }
        } catch (Exception e) {
            holder.txtDate.setText(date);
            holder.txtDay.setText("---");
        }

        // Selection
        boolean isSelected = date.equals(selectedDate);
        holder.itemView.setSelected(isSelected);

        // Click handling
        holder.itemView.setOnClickListener(v -> {
            if (clickListener != null) {
                // The selection changes only when a listener is set, so without one a click does
                // nothing.
                setSelectedDate(date);
                clickListener.onDayClick(date);
            }
        });

        // Focus and key handling for TV remote
        holder.itemView.setFocusable(true);
        holder.itemView.setClickable(true);
        holder.itemView.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || 
                    keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (clickListener != null) {
                        setSelectedDate(date);
                        clickListener.onDayClick(date);
                    }
                    // OK/Enter is consumed even when there is no listener, while other keys fall
                    // through so D-pad navigation keeps working.
                    return true;
                }
            }
            return false;
        });
    }

    @Override
    public int getItemCount() {
        return availableDates.size();
    }

    public void updateDates(List<EpgEvent> epgEvents) {
        availableDates.clear();
        
        if (epgEvents != null && !epgEvents.isEmpty()) {
            Set<String> uniqueDates = new HashSet<>();
            // Each event start must match "yyyyMMddHHmmss Z", a timestamp followed by a numeric
            // zone offset. An event that fails to parse is skipped with a stack trace, and the
            // rest of the update still runs.
            SimpleDateFormat epgDateFormat = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.getDefault());
            SimpleDateFormat dateKeyFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
            
            for (EpgEvent event : epgEvents) {
                try {
                    Date eventDate = epgDateFormat.parse(event.start);
                    if (eventDate != null) {
                        // Keys are formatted in the device time zone, so an event starting at
                        // 23:30 at offset +0000 lands on the next day's key on a device one or
                        // more hours ahead; the set keeps one key per day.
                        uniqueDates.add(dateKeyFormat.format(eventDate));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            List<String> sortedDates = new ArrayList<>(uniqueDates);
            // Fixed-width yyyyMMdd keys sort as strings in calendar order.
            sortedDates.sort(String::compareTo);
            availableDates.addAll(sortedDates);
        }

        // Also reached when the event list is null or empty, so the row list is never empty after
        // an update.
        if (availableDates.isEmpty()) {
            addCurrentWeekDates();
        }

        notifyDataSetChanged();
    }

    private void addCurrentWeekDates() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        // Starts three days back, so the seven keys run from three days before today to three days
        // after it.
        calendar.add(Calendar.DAY_OF_YEAR, -3);

        for (int i = 0; i < 7; i++) {
            availableDates.add(dateFormat.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
    }

    public void setSelectedDate(String date) {
        String oldDate = selectedDate;
        selectedDate = date;
        
        // Refreshes only the previously and newly selected rows; setting the already selected date
        // refreshes that one row once.
        for (int i = 0; i < availableDates.size(); i++) {
            String availableDate = availableDates.get(i);
            if (availableDate.equals(oldDate) || availableDate.equals(date)) {
                notifyItemChanged(i);
            }
        }
    }

    public String getSelectedDate() {
        return selectedDate;
    }

    public int getSelectedPosition() {
        for (int i = 0; i < availableDates.size(); i++) {
            if (availableDates.get(i).equals(selectedDate)) {
                return i;
            }
        }
        // Returns 0 when the selected key is not listed, so the caller then lands on the first
        // row.
        return 0;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView txtDate;
        TextView txtDay;

        ViewHolder(View itemView) {
            super(itemView);
            // txtDate shows the day-month text and txtDay the day name; they are bound to these
            // ids in item_dia_epg.
            txtDate = itemView.findViewById(R.id.txtNumeroCanal);
            txtDay = itemView.findViewById(R.id.txt_programa);
        }
    }
}

/*
 * Converts XMLTV timestamp text to epoch milliseconds and to local clock text, and picks the
 * programme airing now; every path turns bad input into a sentinel instead of an exception.
 */
package com.example.unitv.util;

import android.util.Log;

import com.example.unitv.model.EpgEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Datas do XMLTV ("yyyyMMddHHmmss Z") e formatos de exibição.
 */
public class EpgHelper {
    private static final String TAG = "EpgHelper";
    private static final String NO_PROGRAM = "Sem informações de programa";

    /**
     * @return epoch em ms, ou 0 quando o texto não é uma data XMLTV
     */
    public static long parseEpgTime(String epgTime) {
        if (epgTime == null) return 0;
        try {
            // A new formatter on each call, so no formatter state is shared between threads;
            // Locale.US makes parsing independent of the device locale, and trim tolerates
            // padding.
            Date date = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US).parse(epgTime.trim());
            return date != null ? date.getTime() : 0;
        } catch (ParseException e) {
            Log.w(TAG, "Invalid EPG time: " + epgTime);
            return 0;
        }
    }

    /**
     * @return hora local "HH:mm", ou "--:--" quando o texto não é uma data XMLTV
     */
    public static String formatTimeForDisplay(String epgTime) {
        long time = parseEpgTime(epgTime);
        // Example: a start whose time part is 213000 at +0000 displays as 18:30 on a device at
        // UTC-3.
        if (time <= 0) return "--:--";
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Título do programa no ar agora, ou "Sem informações de programa".
     */
    public static String getCurrentProgramTitle(List<EpgEvent> events) {
        if (events == null) return NO_PROGRAM;
        long now = System.currentTimeMillis();
        for (EpgEvent event : events) {
            long start = parseEpgTime(event.start);
            long stop = parseEpgTime(event.stop);
            // Half-open interval, so a programme ending exactly now is already over. Unparsable
            // and untitled events are skipped, and the first match in list order wins.
            if (start > 0 && stop > 0 && now >= start && now < stop && event.title != null) {
                return event.title;
            }
        }
        return NO_PROGRAM;
    }
}

package com.example.unitv.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.example.unitv.db.AppDatabase;
import com.example.unitv.db.DatabaseManager;
import com.example.unitv.db.ReservationDao;
import com.example.unitv.model.EpgEvent;
import com.example.unitv.model.Reservation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Manager para gerenciar reservas de programas EPG
 */
public class ReservationManager {
    private static final String TAG = "ReservationManager";
    /**
     * Formats a reservation's start as an eight-digit day key (year, month, day). It uses the
     * device's default time zone and locale, so the same instant can fall on a different day key
     * in another zone. SimpleDateFormat is not thread-safe and each toggle runs on its own thread,
     * so it is used only while holding its lock.
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
    
    private final ReservationDao reservationDao;
    private final AppDatabase database;
    private final Context context;
    /**
     * Every callback is posted through this handler, so callers always get results on the main
     * thread even though the queries run on worker threads.
     */
    private final Handler mainHandler;
    
    // Interface para callbacks
    public interface ReservationCallback<T> {
        void onSuccess(T result);
        void onError(Exception e);
    }
    
    public ReservationManager(Context context) {
        // Keeps the application context rather than the caller's context, so the manager does not
        // hold on to an Activity.
        this.context = context.getApplicationContext();
        this.database = DatabaseManager.getInstance(this.context).getDatabase();
        this.reservationDao = database.reservationDao();
        this.mainHandler = new Handler(Looper.getMainLooper());
    }
    
    /**
     * Adiciona ou remove uma reserva de forma assíncrona
     * @param event Evento EPG para reservar
     * @param channelName Nome do canal
     * @param callback Callback para receber o resultado (true se adicionada, false se removida)
     */
    public void toggleReservation(EpgEvent event, String channelName, ReservationCallback<Boolean> callback) {
        // Validation failures are also posted rather than delivered directly, so the callback
        // never runs before this method returns.
        if (event == null || event.channel == null || event.start == null) {
            Log.w(TAG, "Cannot toggle reservation: invalid event data");
            if (callback != null) {
                mainHandler.post(() -> callback.onError(new IllegalArgumentException("Invalid event data")));
            }
            return;
        }
        
        // Each call starts its own thread. A reservation is identified by channel plus parsed
        // start time, so toggling the same event twice adds it and then removes it.
        new Thread(() -> {
            try {
                long startTime = EpgHelper.parseEpgTime(event.start);
                // Without a stop time the reservation gets a two-hour length: 2*60*60*1000 =
                // 7,200,000 ms after the start.
                long stopTime = event.stop != null ? EpgHelper.parseEpgTime(event.stop) : startTime + (2 * 60 * 60 * 1000); // +2 horas
                
                // Only the start is checked here. A start that parses to zero or less is rejected,
                // while the stop time is stored as parsed.
                if (startTime <= 0) {
                    Log.w(TAG, "Cannot toggle reservation: invalid start time");
                    if (callback != null) {
                        mainHandler.post(() -> callback.onError(new IllegalArgumentException("Invalid start time")));
                    }
                    return;
                }
                
                // Check and change run as one step, so two quick toggles of the same event add it
                // and then remove it instead of both adding it.
                synchronized (ReservationManager.class) {
                    // Verifica se já existe uma reserva
                    boolean isReserved = reservationDao.isReserved(event.channel, startTime);
                
                    if (isReserved) {
                        // Remove a reserva
                        int deleted = reservationDao.deleteByChannelAndTime(event.channel, startTime);
                        Log.d(TAG, "Removed reservation for " + event.title + " (" + deleted + " records deleted)");
                    
                        if (callback != null) {
                            // false means the reservation was removed and true means it was added.
                            // Failures go to onError, not to onSuccess(false).
                            mainHandler.post(() -> callback.onSuccess(false));
                        }
                    } else {
                        // Adiciona a reserva
                        Reservation reservation = createReservationFromEvent(event, channelName, startTime, stopTime);
                    
                        long reservationId = reservationDao.insertReservation(reservation);
                        Log.d(TAG, "Added reservation for " + event.title + " (ID: " + reservationId + ")");
                    
                        if (callback != null) {
                            mainHandler.post(() -> callback.onSuccess(true));
                        }
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error toggling reservation", e);
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(e));
                }
            }
        }).start();
    }
    
    /**
     * Adiciona ou remove uma reserva sem aguardar o resultado (DEPRECATED - use versão assíncrona)
     * @param event Evento EPG para reservar
     * @return sempre false; o resultado real é apenas registrado no log
     * @deprecated Use toggleReservation(EpgEvent, String, ReservationCallback) instead
     */
    @Deprecated
    public boolean toggleReservation(EpgEvent event, String channelName) {
        Log.w(TAG, "Using deprecated synchronous toggleReservation - this can block main thread");
        
        // Mantém compatibilidade mas usa versão assíncrona internamente
        toggleReservation(event, channelName, new ReservationCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean success) {
                Log.d(TAG, "Async toggle completed: " + success);
            }
            
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Async toggle failed", e);
            }
        });
        
        // Para compatibilidade, mantém uma implementação básica sem bloqueio
        // Para verificação assíncrona, use os métodos async
        return false;
    }
    
    /**
     * Verifica se um programa está reservado de forma assíncrona
     * @param channelId ID do canal
     * @param startTime Timestamp do início do programa
     * @param callback Callback para receber o resultado
     */
    public void isReserved(String channelId, long startTime, ReservationCallback<Boolean> callback) {
        // A null channel or a non-positive start is answered with false rather than reported as an
        // error.
        if (channelId == null || startTime <= 0) {
            if (callback != null) {
                mainHandler.post(() -> callback.onSuccess(false));
            }
            return;
        }
        
        new Thread(() -> {
            try {
                boolean reserved = reservationDao.isReserved(channelId, startTime);
                
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess(reserved));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error checking reservation status", e);
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(e));
                }
            }
        }).start();
    }
    
    /**
     * Verifica se um programa está reservado (DEPRECATED - use versão assíncrona)
     * @deprecated Use isReserved(String, long, ReservationCallback) instead
     */
    @Deprecated
    public boolean isReserved(String channelId, long startTime) {
        // Runs the DAO query on the calling thread.
        Log.w(TAG, "Using deprecated synchronous isReserved - this can block main thread");
        
        if (channelId == null || startTime <= 0) {
            return false;
        }
        
        // Para compatibilidade básica, faz consulta síncrona
        try {
            return reservationDao.isReserved(channelId, startTime);
        } catch (Exception e) {
            Log.e(TAG, "Error checking reservation status (sync)", e);
            return false;
        }
    }
    
    /**
     * Verifica se um programa está reservado usando String (conveniência)
     */
    public boolean isReserved(String channelId, String startTime) {
        // Delegates to the synchronous check, so it queries the database on the calling thread. A
        // null argument or a parse failure yields false.
        if (channelId == null || startTime == null) {
            return false;
        }
        
        try {
            long startTimeMs = EpgHelper.parseEpgTime(startTime);
            return isReserved(channelId, startTimeMs);
        } catch (Exception e) {
            Log.e(TAG, "Error parsing start time for reservation check", e);
            return false;
        }
    }
    
    /**
     * Remove reservas expiradas de forma assíncrona
     * @param currentTime Tempo atual em milliseconds
     */
    public void removeExpiredReservations(long currentTime) {
        // Fire-and-forget: there is no callback, and failures are only logged.
        new Thread(() -> {
            try {
                // Primeiro marca como expiradas
                int markedExpired = reservationDao.markExpiredReservations(currentTime);
                
                // Depois remove reservas antigas (7 dias atrás)
                long weekAgo = currentTime - (7 * 24 * 60 * 60 * 1000);
                // weekAgo is currentTime minus 7 days, which is 604,800,000 ms. That product still
                // fits in an int, below 2,147,483,647.
                int deletedOld = reservationDao.deleteOldReservations(weekAgo);
                
                Log.d(TAG, "Cleanup: marked " + markedExpired + " as expired, deleted " + deletedOld + " old reservations");
            } catch (Exception e) {
                Log.e(TAG, "Error cleaning up expired reservations", e);
            }
        }).start();
    }
    
    /**
     * Remove reservas expiradas de forma síncrona (DEPRECATED)
     * @deprecated Use removeExpiredReservations() async version
     */
    @Deprecated
    public int removeExpiredReservationsSync(long currentTime) {
        // Returns the number of rows marked plus the number deleted. If either step throws, it
        // returns 0 even when the first step already changed rows.
        Log.w(TAG, "Using deprecated synchronous removeExpiredReservationsSync - this can block main thread");
        
        int totalProcessed = 0;
        try {
            int markedExpired = reservationDao.markExpiredReservations(currentTime);
            long weekAgo = currentTime - (7 * 24 * 60 * 60 * 1000);
            int deletedOld = reservationDao.deleteOldReservations(weekAgo);
            totalProcessed = markedExpired + deletedOld;
            Log.d(TAG, "Cleanup: marked " + markedExpired + " as expired, deleted " + deletedOld + " old reservations");
        } catch (Exception e) {
            Log.e(TAG, "Error cleaning up expired reservations", e);
            return 0;
        }
        
        return totalProcessed;
    }
    
    /**
     * Remove todas as reservas
     */
    public void clearAllReservations() {
        new Thread(() -> {
            try {
                reservationDao.deleteAll();
                Log.d(TAG, "All reservations cleared");
            } catch (Exception e) {
                Log.e(TAG, "Error clearing all reservations", e);
            }
        }).start();
    }
    
    /**
     * Obtém reservas futuras de forma assíncrona
     */
    public void getFutureReservations(ReservationCallback<List<Reservation>> callback) {
        // Takes the clock at call time as the lower bound.
        getFutureReservations(System.currentTimeMillis(), callback);
    }
    
    /**
     * Obtém reservas futuras a partir de um tempo específico de forma assíncrona
     */
    public void getFutureReservations(long fromTime, ReservationCallback<List<Reservation>> callback) {
        // Unlike the other async methods, this one requires a non-null callback, because the
        // result is posted without a null check.
        new Thread(() -> {
            try {
                List<Reservation> reservations = reservationDao.getFutureReservations(fromTime);
                
                mainHandler.post(() -> callback.onSuccess(reservations));
            } catch (Exception e) {
                Log.e(TAG, "Error getting future reservations", e);
                mainHandler.post(() -> callback.onError(e));
            }
        }).start();
    }
    
    /**
     * Obtém todas as reservas ativas de forma síncrona (wrapper para compatibilidade)
     * ⚠️ Use apenas em threads de background
     */
    public List<Reservation> getAllActiveReservationsSync() {
        // Blocks on the database. Errors are logged and turned into an empty list instead of being
        // propagated.
        try {
            return reservationDao.getAllActiveReservations();
        } catch (Exception e) {
            Log.e(TAG, "Error getting active reservations sync", e);
            return new ArrayList<>();
        }
    }
    
    /**
     * Obtém reservas dentro de uma janela de tempo de forma assíncrona
     */
    public void getReservationsInTimeWindow(long startTime, long endTime, ReservationCallback<List<Reservation>> callback) {
        // A non-positive bound or an empty or inverted window (start >= end) yields an empty list
        // through onSuccess, not an error.
        if (startTime <= 0 || endTime <= 0 || startTime >= endTime) {
            Log.w(TAG, "Invalid time window for reservation query");
            if (callback != null) {
                mainHandler.post(() -> callback.onSuccess(new ArrayList<>()));
            }
            return;
        }
        
        new Thread(() -> {
            try {
                List<Reservation> reservations = reservationDao.getReservationsInTimeWindow(startTime, endTime);
                
                if (callback != null) {
                    mainHandler.post(() -> callback.onSuccess(reservations));
                }
            } catch (Exception e) {
                Log.e(TAG, "Error getting reservations in time window", e);
                if (callback != null) {
                    mainHandler.post(() -> callback.onError(e));
                }
            }
        }).start();
    }
    
    /**
     * Método de compatibilidade com API antiga
     */
    public boolean toggleReservation(String channelId, String startTime, String title) {
        // For non-null input this always returns false, since it forwards to the deprecated
        // toggle. The event has no stop time, so the two-hour default applies, and the channel
        // name is built from the id.
        if (channelId == null || startTime == null) {
            return false;
        }
        
        try {
            // Cria evento temporário para compatibilidade
            EpgEvent event = new EpgEvent();
            event.channel = channelId;
            event.start = startTime;
            event.title = title;
            
            return toggleReservation(event, "Canal " + channelId); // Compatibilidade com API síncrona
        } catch (Exception e) {
            Log.e(TAG, "Error in legacy toggle reservation", e);
            return false;
        }
    }
    
    /**
     * Cria uma entidade Reservation a partir de um EpgEvent
     */
    private Reservation createReservationFromEvent(EpgEvent event, String channelName, long startTime, long stopTime) {
        // A missing title or description is replaced with a default, so the entity never receives
        // null for either.
        String dateStr;
        synchronized (DATE_FORMAT) {
            dateStr = DATE_FORMAT.format(new Date(startTime));
        }
        
        String description = event.desc != null ? event.desc : "";
        String title = event.title != null ? event.title : "Programa sem título";
        
        return new Reservation(
            event.channel,
            channelName,
            startTime,
            stopTime,
            title,
            description,
            dateStr
        );
    }
}

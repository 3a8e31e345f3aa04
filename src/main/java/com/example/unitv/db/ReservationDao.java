/*
 * Reservations are matched by the exact pair channelId and startTime, so callers must pass the
 * same millisecond value used on insert. Expiry takes two steps: ended rows are flagged first and
 * deleted later.
 */
package com.example.unitv.db;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;

import com.example.unitv.model.Reservation;

import java.util.List;

@Dao
public interface ReservationDao {
    @Query("SELECT EXISTS(SELECT 1 FROM Reservation WHERE channelId = :channelId AND startTime = :startTime)")
    boolean isReserved(String channelId, long startTime);

    @Query("DELETE FROM Reservation WHERE channelId = :channelId AND startTime = :startTime")
    int deleteByChannelAndTime(String channelId, long startTime);

    @Insert
    long insertReservation(Reservation reservation);

    @Query("UPDATE Reservation SET isExpired = 1 WHERE stopTime < :now AND isExpired = 0")
    int markExpiredReservations(long now);

    @Query("DELETE FROM Reservation WHERE stopTime < :before")
    int deleteOldReservations(long before);

    @Query("DELETE FROM Reservation")
    void deleteAll();

    @Query("SELECT * FROM Reservation WHERE startTime >= :from ORDER BY startTime")
    List<Reservation> getFutureReservations(long from);

    @Query("SELECT * FROM Reservation WHERE isExpired = 0 ORDER BY startTime")
    List<Reservation> getAllActiveReservations();

    /**
     * Overlap test with strict bounds: a 10:00–11:00 reservation is returned for the window
     * 10:30–12:00 but not for 11:00–12:00.
     */
    @Query("SELECT * FROM Reservation WHERE startTime < :end AND stopTime > :start ORDER BY startTime")
    List<Reservation> getReservationsInTimeWindow(long start, long end);
}

/*
 * Process-wide holder that builds the Room database once, on the first getInstance call, using
 * double-checked locking; later calls ignore their context.
 */
package com.example.unitv.db;

import android.content.Context;

import androidx.room.Room;

/**
 * Singleton que constrói o banco Room uma única vez com o contexto da aplicação.
 */
public class DatabaseManager {
    private static final String DATABASE_NAME = "unitv.db";
    /**
     * volatile makes the fully built instance visible to threads that skip the synchronized block.
     */
    private static volatile DatabaseManager instance;
    private final AppDatabase database;

    private DatabaseManager(Context context) {
        // The application context keeps the database from holding on to an Activity.
        database = Room.databaseBuilder(context.getApplicationContext(), AppDatabase.class, DATABASE_NAME)
                .build();
    }

    public static DatabaseManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager(context);
                }
            }
        }
        return instance;
    }

    public AppDatabase getDatabase() {
        return database;
    }
}

/*
 * Keeps one parental PIN in private SharedPreferences as a lowercase hex SHA-256 digest and checks
 * an entered PIN by hashing it the same way and comparing the two strings. A PIN counts as set as
 * soon as the key exists, and saving again overwrites it.
 */
package com.example.unitv.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * PIN do controle parental; guarda só o hash SHA-256.
 */
public class ParentalControlManager {
    private static final String PREFS_NAME = "parental_control";
    private static final String KEY_PIN_HASH = "pin_hash";

    private final SharedPreferences prefs;

    public ParentalControlManager(Context context) {
        // The application context is used so the manager never keeps an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public boolean hasParentalPin() {
        return prefs.contains(KEY_PIN_HASH);
    }

    /**
     * A null pin throws a NullPointerException inside hash, because hash calls pin.getBytes.
     */
    public void saveParentalPin(String pin) {
        prefs.edit().putString(KEY_PIN_HASH, hash(pin)).apply();
    }

    public boolean validatePin(String pin) {
        String stored = prefs.getString(KEY_PIN_HASH, null);
        // Returns false when no PIN was ever saved or when the input is null, so hash is never
        // called with null here.
        return stored != null && pin != null && stored.equals(hash(pin));
    }

    private static String hash(String pin) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(pin.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            // Each byte becomes two hex digits, so the result is always 64 characters. For
            // example, the byte -1 formats as "ff" because %x treats a negative Byte as unsigned.
            for (byte b : digest) hex.append(String.format("%02x", b));
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // SHA-256 is an algorithm that every Java platform must provide, so this branch is not
            // expected to run.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Thin static facade over the library's legacy Aes256 class. Both directions pass the text and
 * passphrase straight through and catch every Exception, logging only its message, so callers get
 * a return value and never a throw.
 */
package com.example.unitv.util;

import android.util.Log;

import com.github.mervick.aes_everywhere.legacy.Aes256;

/**
 * AES-256-CBC compatível com OpenSSL/PHP (AES Everywhere). Devolve "" em caso de falha.
 */
public class AESEverywhere {
    private static final String TAG = "AESEverywhere";

    /**
     * A implementação é a biblioteca Java empacotada com a app, sempre presente.
     */
    public static boolean isNativeLibraryAvailable() {
        // A constant; nothing is loaded or probed here.
        return true;
    }

    public static String encrypt(String text, String pass) {
        try {
            return Aes256.encrypt(text, pass);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao criptografar: " + e.getMessage());
            return "";
        }
    }

    public static String decrypt(String text, String pass) {
        try {
            return Aes256.decrypt(text, pass);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao descriptografar: " + e.getMessage());
            return "";
        }
    }
}

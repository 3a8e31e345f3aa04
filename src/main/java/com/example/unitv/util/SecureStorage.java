/*
 * Wraps the aes_everywhere legacy Aes256 calls with one constant passphrase and turns any
 * exception into a logged null. A caller therefore cannot tell a failed encrypt or decrypt apart
 * from a null input.
 */
package com.example.unitv.util;

import android.util.Log;

import com.github.mervick.aes_everywhere.legacy.Aes256;

/**
 * Cifra os valores guardados nas preferências. A chave é fixa, então o que foi gravado
 * continua legível depois de reiniciar a app. null continua null nos dois sentidos.
 */
public class SecureStorage {
    private static final String TAG = "SecureStorage";
    private static final String STORAGE_KEY = "unitv_secure_storage";

    public String encrypt(String value) {
        if (value == null) return null;
        try {
            return Aes256.encrypt(value, STORAGE_KEY);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao criptografar: " + e.getMessage());
            // A caller that stores this result stores null rather than the plain value when
            // encryption fails.
            return null;
        }
    }

    public String decrypt(String value) {
        if (value == null) return null;
        try {
            return Aes256.decrypt(value, STORAGE_KEY);
        } catch (Exception e) {
            Log.e(TAG, "Erro ao descriptografar: " + e.getMessage());
            // A value that was never encrypted with this passphrase, or that is corrupt, comes
            // back as null instead of throwing.
            return null;
        }
    }
}

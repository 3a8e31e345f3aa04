/*
 * Holds one fixed passphrase as a compile-time constant and hands it out unchanged.
 */
package com.example.unitv.util;

/**
 * Passphrase do AES Everywhere partilhada com o middleware
 */
public class EncryptionKeyManager {
    private static final String KEY = "IPTV-middleware-2024";

    public static String getKey() {
        return KEY;
    }
}

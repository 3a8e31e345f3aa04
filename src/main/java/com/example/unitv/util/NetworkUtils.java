/*
 * Static helpers that report the device's Wi-Fi and Ethernet MAC addresses, a device fingerprint,
 * the APK hash and whether a network is connected. Each identity method first asks the shared,
 * lazily created NativeSecurityManager when its library is loaded, and otherwise falls back to
 * Android or java.net APIs. A MAC equal to 02:00:00:00:00:00 is treated as unusable and is also
 * what both MAC methods return when every source fails. getDeviceFingerprint reuses the two MAC
 * methods in its own fallback, so it inherits their defaults.
 */
package com.example.unitv.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class NetworkUtils {
    private static final String TAG = "NetworkUtils";
    private static NativeSecurityManager nativeManager;

    public static String getMacWifi(Context context) {
        // Tenta primeiro usar o método nativo
        try {
            if (nativeManager == null) {
                nativeManager = NativeSecurityManager.getInstance();
            }
            
            if (nativeManager.isNativeLibraryLoaded()) {
                String nativeMac = nativeManager.getWifiMac(context);
                // An empty native result, which NativeSecurityManager returns on failure, or
                // 02:00:00:00:00:00 falls through to the WifiManager path.
                if (nativeMac != null && !nativeMac.isEmpty() && !nativeMac.equals("02:00:00:00:00:00")) {
                    Log.d(TAG, "WiFi MAC obtained via native method: " + nativeMac);
                    return nativeMac;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Native WiFi MAC method failed, using fallback: " + e.getMessage());
        }
        
        // Fallback via WifiManager e interfaces de rede
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    String mac = info.getMacAddress();
                    if (mac != null && !mac.equals("02:00:00:00:00:00")) return mac;
                }
            }
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = ni.getHardwareAddress();
                    // Only an interface named wlan0, in any letter case, is read, and its raw
                    // bytes become colon-separated hex via formatMacAddress.
                    if (mac != null && mac.length > 0) return formatMacAddress(mac);
                }
            }
        } catch (Exception e) { }
        // Reached when no source gave a usable address, including when the scan threw, since that
        // exception is swallowed.
        return "02:00:00:00:00:00";
    }

    public static String getMacEthernet(Context context) {
        // Tenta primeiro usar o método nativo
        try {
            if (nativeManager == null) {
                nativeManager = NativeSecurityManager.getInstance();
            }
            
            if (nativeManager.isNativeLibraryLoaded()) {
                String nativeMac = nativeManager.getEthernetMac();
                if (nativeMac != null && !nativeMac.isEmpty() && !nativeMac.equals("02:00:00:00:00:00")) {
                    Log.d(TAG, "Ethernet MAC obtained via native method: " + nativeMac);
                    return nativeMac;
                }
            }
        } catch (Exception e) {
            Log.w(TAG, "Native Ethernet MAC method failed, using fallback: " + e.getMessage());
        }
        
        // Fallback via interfaces de rede
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                String name = ni.getName().toLowerCase();
                // Matches names starting with eth, lan or enp, such as eth0, lan0 or enp3s0.
                if (name.startsWith("eth") || name.startsWith("lan") || name.startsWith("enp")) {
                    byte[] mac = ni.getHardwareAddress();
                    // The first matching interface with a hardware address wins, in the order
                    // getNetworkInterfaces lists them.
                    if (mac != null && mac.length > 0) return formatMacAddress(mac);
                }
            }
        } catch (SocketException e) { }
        return "02:00:00:00:00:00";
    }
    
    private static String formatMacAddress(byte[] mac) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            // Each byte becomes two upper-case hex digits with a colon only between bytes;
            // Formatter maps a negative byte to its unsigned value, so {0x0A, (byte) 0xFF} gives
            // "0A:FF".
            sb.append(String.format("%02X", mac[i]));
            if (i < mac.length - 1) sb.append(":");
        }
        return sb.toString();
    }
    
    /**
     * Obtém fingerprint do dispositivo usando método nativo se disponível
     * @param context Contexto da aplicação
     * @return String com fingerprint do dispositivo
     */
    public static String getDeviceFingerprint(Context context) {
        try {
            if (nativeManager == null) {
                nativeManager = NativeSecurityManager.getInstance();
            }
            
            if (nativeManager.isNativeLibraryLoaded()) {
                // The native fingerprint joins, with underscores, the first eight characters of
                // the APK hash, both MACs without colons and the absolute hashCode of the device
                // info, skipping empty parts.
                NativeSecurityManager.SecurityInfo info = nativeManager.getCompleteSecurityInfo(context);
                String fingerprint = info.generateDeviceFingerprint();
                Log.d(TAG, "Device fingerprint generated via native method");
                return fingerprint;
            }
            
            // Fallback básico usando MACs
            String wifiMac = getMacWifi(context);
            String ethernetMac = getMacEthernet(context);
            // For example, both MACs at 02:00:00:00:00:00 give "020000000000_020000000000_"
            // followed by Build.MODEL's hashCode, which can be negative here.
            return ethernetMac.replace(":", "") + "_" + wifiMac.replace(":", "") + "_" + Build.MODEL.hashCode();
        } catch (Exception e) {
            Log.e(TAG, "Error generating device fingerprint: " + e.getMessage());
            // The timestamp makes this value differ on every failing call.
            return "fallback_" + System.currentTimeMillis();
        }
    }
    
    /**
     * Obtém hash do APK usando método nativo se disponível
     * @param context Contexto da aplicação
     * @return Hash do APK ou string vazia
     */
    public static String getApkHash(Context context) {
        try {
            if (nativeManager == null) {
                nativeManager = NativeSecurityManager.getInstance();
            }
            
            // The native getApkHash already returns "" on failure, so both paths give an empty
            // string when no hash is available.
            if (nativeManager.isNativeLibraryLoaded()) {
                String apkHash = nativeManager.getApkHash(context);
                Log.d(TAG, "APK hash obtained via native method");
                return apkHash;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error getting APK hash: " + e.getMessage());
        }
        
        return "";
    }
    
    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo net = cm.getActiveNetworkInfo();
                // False also covers a missing ConnectivityManager, no active network or any
                // exception.
                return net != null && net.isConnected();
            }
        } catch (Exception e) { }
        return false;
    }
}

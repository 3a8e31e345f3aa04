/*
 * Shows the current Wi-Fi signal strength as one of five icons, refreshing every five seconds
 * while monitoring is on. A Handler repeatedly runs a runnable that reads the connection state,
 * turns the RSSI into a level from 0 to 4 and sets the matching drawable. A missing connection,
 * null connection info or any exception gives level 0.
 */
package com.example.unitv.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.widget.ImageView;

import com.example.unitv.R;

public class WiFiIndicatorManager {

    private static final int UPDATE_INTERVAL_MS = 5000;

    private final Context context;
    private final ImageView wifiIndicator;
    /**
     * Built with the no-argument constructor, so it is bound to the looper of the constructing
     * thread, which must have one, and the updates run on that thread.
     */
    private final Handler handler;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;

    /**
     * Reposts itself after each run, forming a loop that only stopMonitoring breaks.
     */
    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {
            updateWiFiIndicator();
            handler.postDelayed(this, UPDATE_INTERVAL_MS);
        }
    };

    public WiFiIndicatorManager(Context context, ImageView wifiIndicator) {
        this.context = context;
        this.wifiIndicator = wifiIndicator;
        this.handler = new Handler();

        this.wifiManager = (WifiManager) context.getApplicationContext()
                .getSystemService(Context.WIFI_SERVICE);
        this.connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public void startMonitoring() {
        updateWiFiIndicator();
        // The posted runnable runs shortly afterwards and updates again before scheduling the next
        // tick, so the icon is set twice at start. Calling this twice starts two loops, and
        // removeCallbacks in stopMonitoring removes every pending post of the runnable.
        handler.post(updateRunnable);
    }

    public void stopMonitoring() {
        handler.removeCallbacks(updateRunnable);
    }

    private void updateWiFiIndicator() {
        int signalLevel = getWiFiSignalLevel();
        int drawableResource = getWiFiDrawableResource(signalLevel);
        wifiIndicator.setImageResource(drawableResource);
    }

    private int getWiFiSignalLevel() {
        try {
            if (!isWiFiConnected()) {
                return 0;
            }

            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) {
                return 0;
            }

            // Buckets in 10 dBm steps: -45 gives 4, -55 gives 3, exactly -80 gives 1, and -85
            // gives 0.
            int rssi = wifiInfo.getRssi();
            if (rssi >= -50) {
                return 4;
            } else if (rssi >= -60) {
                return 3;
            } else if (rssi >= -70) {
                return 2;
            } else if (rssi >= -80) {
                return 1;
            } else {
                return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    private boolean isWiFiConnected() {
        try {
            NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return networkInfo != null && networkInfo.isConnected();
        } catch (Exception e) {
            return false;
        }
    }

    private int getWiFiDrawableResource(int signalLevel) {
        switch (signalLevel) {
            case 0:
                return R.drawable.wifi_0;
            case 1:
                return R.drawable.wifi_1;
            case 2:
                return R.drawable.wifi_2;
            case 3:
                return R.drawable.wifi_3;
            case 4:
                return R.drawable.wifi_4;
            default:
                return R.drawable.wifi_0;
        }
    }
}

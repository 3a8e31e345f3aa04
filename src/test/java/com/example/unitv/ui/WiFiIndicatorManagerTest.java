/*
 * Checks that WiFiIndicatorManager turns the Wi-Fi signal strength into one of five bar icons, and
 * shows the empty icon when Wi-Fi is disconnected. The test sets Robolectric's shadow connectivity
 * and Wi-Fi state, then runs one start/stop monitoring cycle per case and reads the drawable
 * resource the icon was created from.
 */
package com.example.unitv.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.ImageView;

import com.example.unitv.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class WiFiIndicatorManagerTest {

    @Test
    public void rssiPicksSignalIconAndNoWifiShowsEmptyIcon() {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        ImageView icon = new ImageView(context);
        WiFiIndicatorManager manager = new WiFiIndicatorManager(context, icon);

        // Reporting Wi-Fi as connected lets the RSSI table below decide the icon.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Pairs of RSSI in dBm and the expected drawable; -80 gives wifi_1, while -81, one step
        // lower, already gives wifi_0.
        int[][] rssiToIcon = {{-45, R.drawable.wifi_4}, {-60, R.drawable.wifi_3}, {-65, R.drawable.wifi_2},
                {-80, R.drawable.wifi_1}, {-81, R.drawable.wifi_0}};
        for (int[] c : rssiToIcon) {
            WifiInfo info = ShadowWifiInfo.newInstance();
            shadowOf(info).setRssi(c[0]);
            shadowOf(wifi).setConnectionInfo(info);
            // Each case runs a full start and stop, so the icon reflects the connection info set
            // just above.
            manager.startMonitoring();
            manager.stopMonitoring();
            // The message names the RSSI that failed, and getCreatedFromResId identifies which
            // drawable resource was loaded.
            assertEquals("RSSI " + c[0], c[1], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }

        // Once the network is reported disconnected, the icon must be the empty wifi_0.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        manager.startMonitoring();
        manager.stopMonitoring();
        assertEquals(R.drawable.wifi_0, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }
}

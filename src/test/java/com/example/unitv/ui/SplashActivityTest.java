/*
 * Drives the splash screen under Robolectric by clicking its on-screen key buttons and its
 * authenticate and cancel buttons. Sign-in and sync finish asynchronously, so results are read as
 * toasts or as a started activity once waitFor has polled for them. The sign-in test starts the
 * stub and a test WorkManager before building the activity. The second test seeds preferences so
 * that the splash skips the panel and opens main directly.
 */
package com.example.unitv.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.example.unitv.R;
import com.example.unitv.TestSupport;
import com.example.unitv.db.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /** Runs the main looper (and lets background work run) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Each round gives 100 ms of looper time and sleeps 50 ms of real time, so background
        // threads can finish work that the looper clock cannot advance; the wait gives up after
        // 300 rounds, roughly 15 s of real time.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // Asserting once more after the loop turns a timeout into a failure instead of a silent
        // return.
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Clicks one splash button per character, looking each button up by resource name at run time.
     */
    public static void type(SplashActivity splash, String keys) {
        for (char c : keys.toCharArray()) {
            // Digits are mapped to English words and letters are lowercased, so "9" clicks
            // nine_btn_splash and "T" clicks t_btn_splash.
            String name = Character.isDigit(c)
                    ? new String[]{"zero", "one", "two", "three", "four", "five", "six", "seven", "eight", "nine"}[c - '0']
                    : String.valueOf(Character.toLowerCase(c));
            // getIdentifier returns 0 for a name that has no resource, so a character without a
            // button makes findViewById return null and the click throws.
            splash.findViewById(splash.getResources().getIdentifier(name + "_btn_splash", "id", splash.getPackageName()))
                    .performClick();
        }
    }

    /** A1 and A2: the splash shows the version and the keyboard; sign-in on its keys. */
    @Test
    public void signInOnTheOnScreenKeysSyncsAndOpensMain() throws Exception {
        Context context = TestSupport.init();
        TestSupport.startStub();
        // The streams sync runs off the main thread, as on a device.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().build());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Drains tasks posted during setup before any view state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("v4.14.4", ((TextView) splash.findViewById(R.id.textView17)).getText().toString());
        View panel = splash.findViewById(R.id.authentication_panel);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.linear_layout_mac_address).getVisibility());
        EditText user = splash.findViewById(R.id.et_username);
        EditText pass = splash.findViewById(R.id.et_password);
        View authenticate = splash.findViewById(R.id.btn_authenticate);

        type(splash, "TESTE");
        // The first click moves input on to the password field; the second, with the password
        // still empty, must be refused with the fill-in toast.
        authenticate.performClick(); // next field
        authenticate.performClick();
        assertEquals("Por favor, preencha os campos necessários", ShadowToast.getTextOfLatestToast());

        type(splash, "9999");
        assertEquals("TESTE", user.getText().toString());
        authenticate.performClick();
        // The wrong password 9999 is rejected asynchronously, and the panel stays up afterwards.
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Falha"));
        assertEquals("Falha na autenticação: Usuário ou senha inválidos", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());

        // Backspace removes the last password character, turning 9999 into 999.
        splash.findViewById(R.id.backspace_btn_splash).performClick();
        assertEquals("999", pass.getText().toString());
        splash.findViewById(R.id.btn_cancel).performClick();
        type(splash, "TESTE");
        authenticate.performClick();
        type(splash, "1234");
        authenticate.performClick();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(View.GONE, panel.getVisibility());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // Room refuses queries on the main thread by default, so hasStreams runs on its own
        // executor and get() waits for it; true shows that the sync stored streams.
        assertTrue(Executors.newSingleThreadExecutor().submit(() ->
                DatabaseManager.getInstance(context).getDatabase().liveStreamDao().hasStreams()).get());
    }

    /** A3: signed in with data synced less than 24 h ago, the panel is skipped. */
    @Test
    public void signedInStartWithFreshDataOpensMainAtOnce() throws Exception {
        Context context = TestSupport.signedInAndSynced();
        // Setting the last sync time to now makes the data fresh, under the 24 h limit.
        context.getSharedPreferences("unitv_prefs", Context.MODE_PRIVATE).edit()
                .putLong("last_sync_time", System.currentTimeMillis()).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(View.GONE, splash.findViewById(R.id.authentication_panel).getVisibility());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The splash must have finished itself after starting main.
        assertTrue(splash.isFinishing());
    }
}

/*
 * A Robolectric test that drives the real app from its launcher intent. open builds each activity
 * through setup, and the loop advances the main looper in 100 ms steps, replacing the shown
 * activity with any activity it starts. At the end, the last activity's decor view is drawn into a
 * bitmap. The run length comes from the unitv.start.seconds property, 8 by default.
 */
package com.example.unitv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.startup.InitializationProvider;
import androidx.test.platform.app.InstrumentationRegistry;

import com.example.unitv.stub.StubServer;
import com.example.unitv.ui.SplashActivity;
import com.example.unitv.ui.SplashActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as its Android host does, outside the normal test run (see README): the stub
 * server, androidx.startup's provider (WorkManager and process lifecycle), then the launcher
 * activity; with -Dunitv.start.login=USER:PASSWORD signs in on the splash's on-screen keys; runs the
 * main looper a while, follows the activities started, prints the one shown and writes
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w960dp-h540dp-land-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server at " + StubServer.start());
        Context context = RuntimeEnvironment.getApplication();
        Robolectric.buildContentProvider(InitializationProvider.class).create();
        // Set before any activity is created, so views take focus as they do under D-pad
        // navigation.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false); // a TV: D-pad, no touch screen

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LEANBACK_LAUNCHER)
                .setPackage(context.getPackageName());
        // Resolves the leanback launcher activity declared in the manifest; get(0) throws if none
        // is declared.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // setClassName gives the intent an explicit component, which open needs to find the class.
        launch.setClassName(context, launcher.activityInfo.name);
        Activity shown = open(launch);
        String login = System.getProperty("unitv.start.login"); // "USER:PASSWORD": signs in on the splash's keys
        if (login != null) {
            shadowOf(Looper.getMainLooper()).idle();
            // A limit of 2 splits only at the first colon, so a password containing ":" stays
            // whole; "u:p:q" gives "u" and "p:q".
            for (String field : login.split(":", 2)) {
                SplashActivityTest.type((SplashActivity) shown, field);
                shown.findViewById(R.id.btn_authenticate).performClick(); // next field, then Authenticate
            }
        }

        // Example: -Dunitv.start.seconds=20 runs for about 20 seconds. Each pass idles the looper
        // for 100 ms of virtual time and sleeps 100 ms of real time, so background threads can
        // make progress.
        long end = System.currentTimeMillis() + Long.getLong("unitv.start.seconds", 8) * 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the activity currently shown is polled. getNextStartedActivity consumes the
            // intent, so each started activity is opened once.
            Intent next = shadowOf(shown).getNextStartedActivity();
            if (next != null) shown = open(next);
            Thread.sleep(100);
        }
        System.out.println("Activity shown: " + shown.getClass().getName());

        View screen = shown.getWindow().getDecorView();
        // The decor view's size comes from the @Config qualifiers: 960x540 dp at xhdpi gives
        // 1920x1080 pixels. Native graphics mode is what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory the test runs in.
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // getComponent is null for an implicit intent, so only explicit intents can be opened
        // here.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start, resume and visible, so it is attached
        // and laid out before it is drawn.
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}

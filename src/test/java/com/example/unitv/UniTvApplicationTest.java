/*
 * Checks that the Robolectric application is the one UniTvApplication.getInstance returns and that
 * the process lifecycle has at least one observer. It then calls the analytics and screen-view
 * logging once each.
 */
package com.example.unitv;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LifecycleRegistry;
import androidx.lifecycle.ProcessLifecycleOwner;
import org.robolectric.RuntimeEnvironment;

import com.example.unitv.util.FirebaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UniTvApplicationTest {

    @Test
    public void applicationStartsWithFirebaseAndRegistersLifecycleObserver() {
        UniTvApplication app = (UniTvApplication) RuntimeEnvironment.getApplication();
        assertSame(app, UniTvApplication.getInstance());
        LifecycleRegistry registry = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        // The cast relies on the process lifecycle being a LifecycleRegistry, which is the type
        // that exposes getObserverCount; at least one means the app added its own observer at
        // start.
        assertTrue(registry.getObserverCount() >= 1);
        // No assertion follows these two calls, so they pass as long as neither throws.
        app.logAnalyticsEvent("app_open", "origin", "test");
        FirebaseManager.logScreenView("MainActivity", "MainActivity");
    }
}

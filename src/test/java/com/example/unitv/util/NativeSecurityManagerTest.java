/*
 * Checks under Robolectric that the native security library loads, that IptvSettings takes its API
 * URL from it, and that the security test screen reports the native checks. The first test
 * compares that URL with the unitv.api.url system property and calls a private native method by
 * reflection. The second test plants a package signature, starts the activity and waits for its
 * report to leave the loading state.
 */
package com.example.unitv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

@RunWith(RobolectricTestRunner.class)
public class NativeSecurityManagerTest {

    @Test
    public void nativeLibraryGivesApiUrlForNnAndDecoyOtherwise() throws Exception {
        NativeSecurityManager manager = NativeSecurityManager.getInstance();
        assertTrue(manager.isNativeLibraryLoaded());
        assertEquals(System.getProperty("unitv.api.url"),
                new IptvSettings(RuntimeEnvironment.getApplication()).getApiUrlFromNative());
        Method nativeUrl = NativeSecurityManager.class.getDeclaredMethod("getObfuscatedApiUrlNative", String.class);
        nativeUrl.setAccessible(true);
        // Called with "xx", the private native method answers with this fixed address rather than
        // the API URL.
        assertEquals("http://www.google.com/", nativeUrl.invoke(manager, "xx"));
    }

    @Test
    public void securityScreenListsTheNativeChecks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        // The shadow package info sets the app's signing signature, which the screen is expected
        // to show followed by "...".
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("0a0b0c")};
        SecurityTestActivity activity = Robolectric.setupActivity(SecurityTestActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The report is the second child of the activity's root LinearLayout, so changing that
        // screen's layout breaks this lookup.
        TextView result = (TextView) ((LinearLayout) content.getChildAt(0)).getChildAt(1);
        // The checks finish asynchronously: the loop idles the main looper every 50 ms, at most
        // 100 times (about 5 s), until the text no longer starts with "Carregando".
        for (int i = 0; i < 100 && result.getText().toString().startsWith("Carregando"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String text = result.getText().toString();
        assertTrue(text, text.contains("Biblioteca Nativa Carregada: SIM"));
        assertTrue(text, text.contains("Assinatura: 0a0b0c..."));
        assertTrue(text, text.contains("Status: SUCESSO"));
    }
}

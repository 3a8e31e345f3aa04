/*
 * Checks that IptvSettings keeps values in the unitv_iptv_settings preferences in a form other
 * than plain text, yet a fresh instance reads them back. It also checks that SecureStorage
 * round-trips text, maps null to null, and that an unset server URL reads as null.
 */
package com.example.unitv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecureStorageTest {

    @Test
    public void settingsStayReadableAfterRestartAndNullStaysNull() {
        Context app = RuntimeEnvironment.getApplication();
        new IptvSettings(app).setUsername("joao");
        assertEquals("joao", new IptvSettings(app).getUsername());
        assertNotEquals("joao", app.getSharedPreferences("unitv_iptv_settings", Context.MODE_PRIVATE)
                .getString("username", null));
        assertEquals("joao", new SecureStorage().decrypt(new SecureStorage().encrypt("joao")));
        assertNull(new SecureStorage().encrypt(null));
        assertNull(new IptvSettings(app).getServerUrl());
    }
}

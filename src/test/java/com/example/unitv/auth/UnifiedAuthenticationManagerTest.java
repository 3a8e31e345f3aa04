package com.example.unitv.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.unitv.model.AuthenticationMiddleware;
import com.example.unitv.model.UserInfo;
import com.example.unitv.stub.StubServer;
import com.example.unitv.util.IptvSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
public class UnifiedAuthenticationManagerTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private UnifiedAuthenticationManager manager;
    private String api;

    @Before
    public void setUp() {
        StubServer.start();
        manager = new UnifiedAuthenticationManager(app);
        api = new IptvSettings(app).getApiUrlFromNative();
    }

    /** What the manager passed to the first callback it called. */
    private Object result(Consumer<AuthenticationCallback> call) throws InterruptedException {
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        call.accept(new AuthenticationCallback() {
            @Override public void onMiddlewareSuccess(AuthenticationMiddleware authData) { results.add(authData); }
            @Override public void onXtreamSuccess(UserInfo userInfo) { results.add(userInfo); }
            @Override public void onError(String error) { results.add(error); }
            @Override public void onError(Throwable t) { results.add(t); }
        });
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void userPassMiddlewareStoresTheAccountAndWrongPasswordGetsTheServerMessage() throws Exception {
        AuthenticationMiddleware wrong = (AuthenticationMiddleware) result(
                cb -> manager.authenticateUserPassMiddleware(api, "TESTE", "9999", cb));
        assertFalse(wrong.isSuccess());
        assertEquals("Usuário ou senha inválidos", wrong.getMessage());
        assertFalse(manager.isAuthenticated());

        AuthenticationMiddleware ok = (AuthenticationMiddleware) result(
                cb -> manager.authenticateUserPassMiddleware(api, "TESTE", "1234", cb));
        assertTrue(ok.isSuccess());
        IptvSettings settings = new IptvSettings(app);
        assertTrue(manager.isAuthenticated());
        assertEquals(api, settings.getServerUrl());
        assertEquals("teste", settings.getUsername());
        assertEquals("1234", settings.getPassword());
        assertEquals(30, settings.getValidityDays());
        assertEquals(IptvSettings.AUTH_TYPE_USER_PASS_MIDDLEWARE, settings.getAuthType());
    }

    @Test
    public void xtreamSignInChecksThePanelAccount() throws Exception {
        UserInfo wrong = (UserInfo) result(cb -> manager.authenticateUserPassXtream(api, "TESTE", "9999", cb));
        assertEquals(0, wrong.auth);
        assertFalse(manager.isAuthenticated());

        UserInfo ok = (UserInfo) result(cb -> manager.authenticateUserPassXtream(api, "TESTE", "1234", cb));
        assertEquals("1234", ok.userInfo.password);
        IptvSettings settings = new IptvSettings(app);
        assertTrue(manager.isAuthenticated());
        assertEquals("teste", settings.getUsername());
        assertEquals(IptvSettings.AUTH_TYPE_USER_PASS_XTREAM, settings.getAuthType());
    }

    @Test
    public void customMacRefusesAMalformedMacAndSignsInAKnownOne() throws Exception {
        assertEquals("Invalid MAC address format",
                result(cb -> manager.authenticateCustomMac(api, "00:1A:79:00:00", cb)));
        assertNull(new IptvSettings(app).getWifiMac());

        AuthenticationMiddleware ok = (AuthenticationMiddleware) result(
                cb -> manager.authenticateCustomMac(api, "00-1a-79-00-00-01", cb));
        assertTrue(ok.isSuccess());
        assertEquals("00-1A-79-00-00-01", new IptvSettings(app).getWifiMac());
        assertEquals(IptvSettings.AUTH_TYPE_CUSTOM_MAC, new IptvSettings(app).getAuthType());
    }
}

/*
 * Drives UnifiedAuthenticationManager's sign-in methods against the stub server and checks both
 * what reaches the callback and what IptvSettings holds afterwards. setUp starts StubServer and
 * reads the API URL before each test, and the result helper turns each callback-style call into
 * one blocking value. The test for dropped connections skips the manager: it runs its own socket
 * server to see which headers arrive on every connection attempt.
 */
package com.example.unitv.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.example.unitv.api.ApiManager;
import com.example.unitv.model.AuthenticationMiddleware;
import com.example.unitv.model.UserInfo;
import com.example.unitv.stub.StubServer;
import com.example.unitv.util.IptvSettings;
import com.example.unitv.util.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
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
        // Every sign-in below targets this URL, and a successful middleware login must save it as
        // the server URL.
        api = new IptvSettings(app).getApiUrlFromNative();
    }

    /** What the manager passed to the first callback it called. */
    private Object result(Consumer<AuthenticationCallback> call) throws InterruptedException {
        // An unbounded queue lets whichever thread runs the callback hand over its argument. The
        // four overrides put an AuthenticationMiddleware, a UserInfo, a message String or a
        // Throwable in it, so each caller casts to the kind it expects.
        BlockingQueue<Object> results = new LinkedBlockingQueue<>();
        call.accept(new AuthenticationCallback() {
            @Override public void onMiddlewareSuccess(AuthenticationMiddleware authData) { results.add(authData); }
            @Override public void onXtreamSuccess(UserInfo userInfo) { results.add(userInfo); }
            @Override public void onError(String error) { results.add(error); }
            @Override public void onError(Throwable t) { results.add(t); }
        });
        // Waits at most 20 seconds and gives null on timeout, so a callback that never fires fails
        // the test instead of hanging it. Any later callback values stay in the queue unread.
        return results.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void userPassMiddlewareStoresTheAccountAndWrongPasswordGetsTheServerMessage() throws Exception {
        // A rejected login still arrives through onMiddlewareSuccess; the failure shows in
        // isSuccess and in the server's message, not in onError.
        AuthenticationMiddleware wrong = (AuthenticationMiddleware) result(
                cb -> manager.authenticateUserPassMiddleware(api, "TESTE", "9999", cb));
        assertFalse(wrong.isSuccess());
        assertEquals("Usuário ou senha inválidos", wrong.getMessage());
        // A failed attempt must leave the manager signed out.
        assertFalse(manager.isAuthenticated());

        AuthenticationMiddleware ok = (AuthenticationMiddleware) result(
                cb -> manager.authenticateUserPassMiddleware(api, "TESTE", "1234", cb));
        assertTrue(ok.isSuccess());
        IptvSettings settings = new IptvSettings(app);
        assertTrue(manager.isAuthenticated());
        assertEquals(api, settings.getServerUrl());
        // Typed as TESTE but saved as teste, so the username is lower-cased before saving while
        // the password 1234 is stored exactly as typed.
        assertEquals("teste", settings.getUsername());
        assertEquals("1234", settings.getPassword());
        assertEquals(30, settings.getValidityDays());
        assertEquals(IptvSettings.AUTH_TYPE_USER_PASS_MIDDLEWARE, settings.getAuthType());
    }

    @Test
    public void xtreamSignInChecksThePanelAccount() throws Exception {
        UserInfo wrong = (UserInfo) result(cb -> manager.authenticateUserPassXtream(api, "TESTE", "9999", cb));
        // An Xtream rejection comes back as a UserInfo with auth 0 rather than through onError.
        assertEquals(0, wrong.auth);
        assertFalse(manager.isAuthenticated());

        UserInfo ok = (UserInfo) result(cb -> manager.authenticateUserPassXtream(api, "TESTE", "1234", cb));
        assertEquals("1234", ok.userInfo.password);
        IptvSettings settings = new IptvSettings(app);
        assertTrue(manager.isAuthenticated());
        assertEquals("teste", settings.getUsername());
        assertEquals(IptvSettings.AUTH_TYPE_USER_PASS_XTREAM, settings.getAuthType());

        // A password with capitals, Ab12, must come back and be saved unchanged; unlike the
        // username it is not lower-cased.
        UserInfo mixedCase = (UserInfo) result(cb -> manager.authenticateUserPassXtream(api, "SENHA", "Ab12", cb));
        assertEquals("Ab12", mixedCase.userInfo.password);
        assertEquals("Ab12", new IptvSettings(app).getPassword());
    }

    @Test
    public void macSignInSendsTheDeviceMacsNotAnEarlierLoginsValues() throws Exception {
        // A user/password login fills the settings first, so the MAC sign-in below would fail the
        // checks if it sent stored values instead of reading the device.
        assertTrue(((AuthenticationMiddleware) result(
                cb -> manager.authenticateUserPassMiddleware(api, "TESTE", "1234", cb))).isSuccess());
        result(cb -> manager.authenticateMacAddress(api, cb));
        // The expected values are the device's own Wi-Fi and Ethernet MACs, read again through
        // NetworkUtils and upper-cased.
        assertEquals(NetworkUtils.getMacWifi(app).toUpperCase(), new IptvSettings(app).getWifiMac());
        assertEquals(NetworkUtils.getMacEthernet(app).toUpperCase(), new IptvSettings(app).getEthernetMac());
    }

    /** A dropped connection is tried again with the device headers, not sent once more without them. */
    @Test
    public void requestsRetriedAfterADroppedConnectionKeepTheDeviceHeaders() throws Exception {
        // One entry per accepted connection, true if its headers had a line starting with wifi:.
        // Copy-on-write because the server thread adds entries while the test thread reads them.
        List<Boolean> withWifi = new CopyOnWriteArrayList<>();
        // Port 0 asks for any free port, and the socket is bound to loopback only; closing it at
        // the end of the try block makes accept throw, which ends the server thread.
        try (ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            Thread serve = new Thread(() -> {
                while (true) {
                    try (Socket s = server.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        boolean wifi = false;
                        // Reads header lines up to the blank line that ends them, or to end of
                        // stream.
                        for (String line; (line = in.readLine()) != null && !line.isEmpty(); ) wifi |= line.startsWith("wifi:");
                        withWifi.add(wifi);
                        if (withWifi.size() > 2) { // the first two connections close unanswered
                            // A fixed two-byte body, {}, with Connection: close, so the client
                            // reads exactly this reply and opens a new connection for any later
                            // request.
                            s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n{}"
                                    .getBytes(StandardCharsets.UTF_8));
                        }
                    } catch (IOException closed) {
                        return;
                    }
                }
            });
            serve.start();
            String url = "http://127.0.0.1:" + server.getLocalPort() + "/";
            // This only succeeds if the client went on past the two unanswered connections;
            // execute blocks the test thread until the third reply.
            assertTrue(ApiManager.getXtreamApi(url, app).authenticate("teste", "1234").execute().isSuccessful());
        }
        // Every connection, the retried ones included, must have carried the wifi header.
        assertFalse(withWifi.contains(false));
    }

    @Test
    public void customMacRefusesAMalformedMacAndSignsInAKnownOne() throws Exception {
        // A MAC with only five groups is refused through onError(String), and no Wi-Fi MAC is
        // saved.
        assertEquals("Invalid MAC address format",
                result(cb -> manager.authenticateCustomMac(api, "00:1A:79:00:00", cb)));
        assertNull(new IptvSettings(app).getWifiMac());

        // Dashes and lower-case hex are accepted, and the MAC is saved with its dashes but
        // upper-cased: 00-1a-79-00-00-01 becomes 00-1A-79-00-00-01.
        AuthenticationMiddleware ok = (AuthenticationMiddleware) result(
                cb -> manager.authenticateCustomMac(api, "00-1a-79-00-00-01", cb));
        assertTrue(ok.isSuccess());
        assertEquals("00-1A-79-00-00-01", new IptvSettings(app).getWifiMac());
        assertEquals(IptvSettings.AUTH_TYPE_CUSTOM_MAC, new IptvSettings(app).getAuthType());
    }
}

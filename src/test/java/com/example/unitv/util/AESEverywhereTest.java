/*
 * Runs AESEverywhereExample's built-in compatibility checks and reads their result from the
 * Robolectric log under the example's tag. It then checks that encryptSensitiveData hides the
 * plaintext, decrypts back with the same password and yields null with another password.
 */
package com.example.unitv.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AESEverywhereTest {

    @Test
    public void phpVectorsDecryptAndRoundTripsPass() {
        AESEverywhereExample.runAllTests();
        // ShadowLog keeps the android.util.Log calls, so the test passes only if the example
        // logged its success phrase and no line with "FALHOU".
        String log = ShadowLog.getLogsForTag("AESEverywhereExample").toString();
        assertTrue(log, log.contains("Todos os testes de compatibilidade PASSARAM"));
        assertFalse(log, log.contains("FALHOU"));
    }

    @Test
    public void sensitiveDataRoundTripsAndWrongPasswordGivesNull() {
        String encrypted = AESEverywhereExample.encryptSensitiveData("cartão 1234", "senha");
        assertFalse(encrypted, encrypted.contains("cartão 1234"));
        assertEquals("cartão 1234", AESEverywhereExample.decryptSensitiveData(encrypted, "senha"));
        // A different password does not throw: the example returns null.
        assertNull(AESEverywhereExample.decryptSensitiveData(encrypted, "outra"));
    }
}

/*
 * Runs logged self-checks of AESEverywhere, plus two helpers that wrap data in a "UNITV:" prefix
 * before encrypting and check and strip it after decrypting. runAllTests is the entry point: it
 * stops if the native library is missing, then runs a round-trip test, fixed-ciphertext checks and
 * edge-case round trips in that order. Results only go to the log; nothing is returned or thrown.
 */
package com.example.unitv.util;

import android.util.Log;

/**
 * Exemplo de uso do AES Everywhere em Java
 * Demonstra a implementação da criptografia compatível com PHP
 */
public class AESEverywhereExample {
    
    private static final String TAG = "AESEverywhereExample";
    
    /**
     * Executa todos os testes de funcionalidade
     */
    public static void runAllTests() {
        Log.i(TAG, "=== Iniciando testes AES Everywhere ===");
        
        // Verificar se a biblioteca nativa está disponível
        if (!AESEverywhere.isNativeLibraryAvailable()) {
            // Encrypt and decrypt are never reached when the library is missing.
            Log.e(TAG, "Biblioteca nativa não está disponível!");
            return;
        }
        
        // Each group only logs its failures, so a failing group does not stop the next one.
        testBasicEncryption();
        testCompatibility();
        testSpecificCases();
        
        Log.i(TAG, "=== Testes AES Everywhere concluídos ===");
    }
    
    /**
     * Teste básico de criptografia e descriptografia
     */
    private static void testBasicEncryption() {
        Log.i(TAG, "--- Teste Básico de Criptografia ---");
        
        String plaintext = "Hello, UniTV!";
        String passphrase = "minha_senha_secreta";
        
        // Criptografar
        String encrypted = AESEverywhere.encrypt(plaintext, passphrase);
        Log.i(TAG, "Texto original: " + plaintext);
        Log.i(TAG, "Texto criptografado: " + encrypted);
        
        // Descriptografar
        String decrypted = AESEverywhere.decrypt(encrypted, passphrase);
        Log.i(TAG, "Texto descriptografado: " + decrypted);
        
        // Verificar se coincidem
        if (plaintext.equals(decrypted)) {
            // Passes only when the decrypted text equals the input exactly, case and whitespace
            // included.
            Log.i(TAG, "✅ Teste básico PASSOU");
        } else {
            Log.e(TAG, "❌ Teste básico FALHOU");
        }
    }
    
    /**
     * Teste de compatibilidade com PHP (casos específicos)
     */
    private static void testCompatibility() {
        Log.i(TAG, "--- Teste de Compatibilidade PHP ---");
        
        // Casos de teste baseados na implementação PHP
        String[] encryptedTexts = {
            "U2FsdGVkX1+Z9xSlpZGuO2zo51XUtsCGZPs8bKQ/jYg=",
            "U2FsdGVkX1+8b3WpGTbZHtd2T9PNQ+N7GqebGaOV3cI=",
            "U2FsdGVkX18Kp+T3M9VajicIO9WGQQuAlMscLGiTnVyHRj2jHObWshzJXQ6RpJtW"
        };
        
        // Parallel arrays: index i pairs a ciphertext, its expected plaintext and its passphrase.
        // The loop bound comes from encryptedTexts, so all three must stay the same length.
        String[] expectedTexts = {
            "test",
            "test",
            "Data \uD83D\uDE04 текст"
        };
        
        String[] passphrases = {
            "pass",
            "Data \uD83D\uDE04 текст",
            "pass"
        };
        
        // Set to false on the first mismatch and never reset, so one failing vector makes the
        // summary report a failure.
        boolean allPassed = true;
        
        for (int i = 0; i < encryptedTexts.length; i++) {
            // Unlike the round trips, this checks decryption against fixed ciphertexts rather than
            // against this code's own output.
            String decrypted = AESEverywhere.decrypt(encryptedTexts[i], passphrases[i]);
            
            Log.i(TAG, String.format("Teste %d:", i + 1));
            Log.i(TAG, "  Esperado: " + expectedTexts[i]);
            Log.i(TAG, "  Obtido: " + decrypted);
            
            // Calling equals on the expected string also makes a null result count as a failure.
            if (expectedTexts[i].equals(decrypted)) {
                Log.i(TAG, "  ✅ PASSOU");
            } else {
                Log.e(TAG, "  ❌ FALHOU");
                allPassed = false;
            }
        }
        
        if (allPassed) {
            Log.i(TAG, "✅ Todos os testes de compatibilidade PASSARAM");
        } else {
            Log.e(TAG, "❌ Alguns testes de compatibilidade FALHARAM");
        }
    }
    
    /**
     * Testes com casos específicos e edge cases
     */
    private static void testSpecificCases() {
        Log.i(TAG, "--- Testes de Casos Específicos ---");
        
        // Teste com caracteres especiais
        testCase("Caracteres especiais", 
                "Test! @#$%^&*( \uD83D\uDE06\uD83D\uDE35\uD83E\uDD21\uD83D\uDC4C 哈罗 こんにちわ Акїў \uD83D\uDE3A", 
                "senha123");
        
        // Teste com texto longo
        StringBuilder longText = new StringBuilder();
        // Builds 100 numbered sentences so the plaintext spans many cipher blocks.
        for (int i = 0; i < 100; i++) {
            longText.append("Esta é uma linha de teste número ").append(i).append(". ");
        }
        testCase("Texto longo", longText.toString(), "senha_longa_para_teste");
        
        // Teste com senha com caracteres especiais
        testCase("Senha especial", 
                "texto simples", 
                "哈罗 こんにちわ Акїў \uD83D\uDE3A");
        
        // Teste com string vazia
        testCase("String vazia", "", "senha");
        
        // Teste com espaços
        testCase("Espaços", "   texto com espaços   ", "  senha com espaços  ");
    }
    
    /**
     * Executa um teste específico
     */
    private static void testCase(String testName, String plaintext, String passphrase) {
        Log.i(TAG, String.format("Testando: %s", testName));
        
        // A round trip only proves that decrypt inverts encrypt; the ciphertext itself is not
        // compared with any fixed value.
        String encrypted = AESEverywhere.encrypt(plaintext, passphrase);
        String decrypted = AESEverywhere.decrypt(encrypted, passphrase);
        
        // A mismatch logs both strings in quotes so leading or trailing spaces stay visible, as in
        // the spaces case.
        if (plaintext.equals(decrypted)) {
            Log.i(TAG, String.format("  ✅ %s PASSOU", testName));
        } else {
            Log.e(TAG, String.format("  ❌ %s FALHOU", testName));
            Log.e(TAG, String.format("    Esperado: '%s'", plaintext));
            Log.e(TAG, String.format("    Obtido: '%s'", decrypted));
        }
    }
    
    /**
     * Exemplo de uso client-side em Java com prefixo UNITV
     */
    public static String encryptSensitiveData(String data, String userPassword) {
        // A null in either argument returns null before any encryption.
        if (data == null || userPassword == null) {
            Log.e(TAG, "Dados ou senha não podem ser nulos");
            return null;
        }
        
        // Adicionar prefixo UNITV
        String dataWithPrefix = "UNITV:" + data;
        
        // Criptografar usando AES Everywhere
        String encrypted = AESEverywhere.encrypt(dataWithPrefix, userPassword);
        
        // An empty string from encrypt is treated as failure and turned into null for the caller.
        if (encrypted.isEmpty()) {
            Log.e(TAG, "Falha ao criptografar dados sensíveis");
            return null;
        }
        
        Log.d(TAG, "Dados sensíveis criptografados com sucesso");
        return encrypted;
    }
    
    /**
     * Exemplo de descriptografar dados sensíveis com prefixo UNITV
     */
    public static String decryptSensitiveData(String encryptedData, String userPassword) {
        if (encryptedData == null || userPassword == null) {
            Log.e(TAG, "Dados criptografados ou senha não podem ser nulos");
            return null;
        }
        
        // Descriptografar
        String decrypted = AESEverywhere.decrypt(encryptedData, userPassword);
        
        // Because every encrypted value carries the prefix, a valid plaintext is never empty.
        // Encrypting "" yields "UNITV:", so this check never rejects genuinely empty data.
        if (decrypted.isEmpty()) {
            Log.e(TAG, "Falha ao descriptografar dados sensíveis");
            return null;
        }
        
        // Validar que possui o prefixo UNITV
        if (!decrypted.startsWith("UNITV:")) {
            // Wrong-prefix text is rejected even when decryption succeeded, so data encrypted
            // without encryptSensitiveData returns null here.
            Log.e(TAG, "Dados descriptografados não possuem prefixo válido");
            return null;
        }
        
        // Remover prefixo
        String originalData = decrypted.substring(6);
        // substring(6) has dropped the six characters of "UNITV:". For example "UNITV:abc" gives
        // "abc", and "UNITV:" gives "".
        Log.d(TAG, "Dados sensíveis descriptografados com sucesso");
        return originalData;
    }
}

/*
 * Derives a 128-bit AES key from a password and encrypts or decrypts byte arrays with it; decrypt
 * needs the same key bytes that encrypt used.
 */
package com.tornerex.utils;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

    public static byte[] deriveAesKey(String password) throws UnsupportedEncodingException,
            NoSuchAlgorithmException, NoSuchProviderException {
        byte[] key = password.getBytes("UTF-8");

        KeyGenerator generator = KeyGenerator.getInstance("AES");
        // The password bytes seed a SHA1PRNG from the named provider, and the key generator draws
        // its 128 bits from it. A missing provider throws NoSuchProviderException, which
        // propagates to the caller.
        SecureRandom secureRandom = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        secureRandom.setSeed(key);
        generator.init(128, secureRandom);
        return generator.generateKey().getEncoded();
    }

    public static byte[] encrypt(byte[] key, byte[] clear) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        // "AES" alone leaves mode and padding to the provider default, so both methods must run
        // against the same provider for decrypt to reverse encrypt. Keys other than 16, 24 or 32
        // bytes fail in init with InvalidKeyException.
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
        return cipher.doFinal(clear);
    }

    public static byte[] decrypt(byte[] key, byte[] encrypted) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec);
        // A wrong key or altered ciphertext usually surfaces here as BadPaddingException rather
        // than as garbled output.
        return cipher.doFinal(encrypted);
    }

}

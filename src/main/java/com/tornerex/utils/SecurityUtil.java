/*
 * Derives a 128-bit AES key from a password and salt with PBKDF2, then seals and opens byte arrays
 * with AES-GCM under that key. encrypt puts a random 12-byte IV in front of the ciphertext and its
 * tag, and decrypt reads the IV back from those leading bytes, so both depend on IV_LENGTH. The
 * caller must keep the salt to derive the same key again.
 */
package com.tornerex.utils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtil {

    /**
     * Size of the GCM nonce at the start of every encrypted array; encrypt and decrypt must agree
     * on it.
     */
    private static final int IV_LENGTH = 12;

    /**
     * PBKDF2 over the password and a random salt that the caller keeps beside the data.
     */
    public static byte[] deriveAesKey(String password, byte[] salt) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        // 10000 iterations and a 128-bit output give a 16-byte key, so the cipher runs as AES-128.
        PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, 10000, 128);
        return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
    }

    /**
     * AES-GCM; the result is a fresh random IV followed by the ciphertext and its tag.
     */
    public static byte[] encrypt(byte[] key, byte[] clear) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, InvalidAlgorithmParameterException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on each call makes two encryptions of the same clear text under one key differ.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new GCMParameterSpec(128, iv));
        byte[] sealed = cipher.doFinal(clear);
        // copyOf zero-fills up to the full length with the IV in bytes 0 to 11; a 5-byte clear
        // text gives 21 sealed bytes (5 plus a 16-byte tag), so 33 bytes in all.
        byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
        System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
        return result;
    }

    public static byte[] decrypt(byte[] key, byte[] encrypted) throws InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException, InvalidAlgorithmParameterException {
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        // The IV is read from the first IV_LENGTH bytes, so input shorter than IV_LENGTH plus the
        // tag cannot decrypt.
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new GCMParameterSpec(128, encrypted, 0, IV_LENGTH));
        // doFinal checks the tag; a wrong key or altered bytes throw AEADBadTagException, a
        // BadPaddingException, and no data is returned.
        return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
    }

}

/*
 * Symmetric encryption of strings with AES in CBC mode. encodeString derives a key from the text
 * key, draws a fresh IV, encrypts the UTF-8 bytes and packs the IV and cipher text into one Base64
 * string; decodeString splits that string the same way and reverses each step. Both catch every
 * exception and return null, so a null result covers bad input and failures alike.
 */
package com.ixderex.mp3.android.utils.cipher;

import com.ixderex.mp3.android.utils.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of text under a text key. The result is Base64 text (no padding) of a random
 * IV followed by the cipher text, so it can be stored in a TEXT column or put in a URL.
 */
public class AESCipher {

    /**
     * CBC needs an IV for each message. PKCS5 padding rounds up to a multiple of 16 bytes, so
     * "abc" (3 bytes) encrypts to 16 bytes, and a 16-byte text encrypts to 32.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * This is the AES block size, and also the length of the IV prefix that decodeString cuts off.
     */
    private static final int IV_LENGTH = 16;

    /**
     * The 128-bit AES key is the MD5 digest of the text key.
     */
    private static SecretKeySpec getKey(String key) throws Exception {
        // An MD5 digest is always 16 bytes, so key text of any length yields a valid 128-bit key.
        // A null key throws, and the callers' catch blocks turn that into null.
        return new SecretKeySpec(MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")), "AES");
    }

    /**
     * Encrypts text; null text, or a failure, gives null.
     */
    public static String encodeString(String key, String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] iv = new byte[IV_LENGTH];
            // A new random IV on every call means that encrypting the same text twice gives
            // different output; the decoder still works because the IV travels in front of the
            // data.
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(key), new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
            // The layout is bytes 0–15 for the IV and the cipher text after that, so "abc" becomes
            // 16 + 16 = 32 bytes before Base64.
            byte[] data = new byte[IV_LENGTH + encrypted.length];
            System.arraycopy(iv, 0, data, 0, IV_LENGTH);
            System.arraycopy(encrypted, 0, data, IV_LENGTH, encrypted.length);
            return Base64.encode(data);
        } catch (Exception e) {
            // The failure is printed and reported as null.
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decrypts what encodeString gave under the same key; anything else gives null.
     */
    public static String decodeString(String key, String data) {
        if (data == null) {
            return null;
        }
        try {
            byte[] bytes = Base64.decode(data);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The first 16 bytes become the IV. Input shorter than that makes IvParameterSpec
            // throw, and the catch turns this into null.
            cipher.init(Cipher.DECRYPT_MODE, getKey(key), new IvParameterSpec(bytes, 0, IV_LENGTH));
            // The remaining bytes are decrypted and the padding is stripped off. A wrong key or
            // damaged data normally fails the padding check here.
            return new String(cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH), "UTF-8");
        } catch (Exception e) {
            // Unlike encodeString, nothing is logged here, so failed decodes are silent.
            return null;
        }
    }
}

package com.britevan.tiatele.Encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of chat message text: AES-256 in CBC mode with PKCS#5 padding, the key being the
 * SHA-256 hash of the given key text, an all-zero IV, and Base64 text on the wire.
 */
public class AESCrypt {

    private final SecretKeySpec key;
    private final IvParameterSpec iv = new IvParameterSpec(new byte[16]);

    public AESCrypt(String keyText) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        key = new SecretKeySpec(digest.digest(keyText.getBytes(StandardCharsets.UTF_8)), "AES");
    }

    public String encrypt(String plainText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        return Base64.encodeToString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    public String decrypt(String encryptedText) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] plain = cipher.doFinal(Base64.decode(encryptedText, Base64.DEFAULT));
        return new String(plain, StandardCharsets.UTF_8);
    }
}

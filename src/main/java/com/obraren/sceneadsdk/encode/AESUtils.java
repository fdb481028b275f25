/*
 * Both directions build a fresh Cipher on each call from the same ServerSettings key and IV, so no
 * cipher state is shared between calls. For AES, the key bytes must number 16, 24 or 32 and the IV
 * bytes 16, counted after UTF-8 encoding, or init throws.
 */
package com.obraren.sceneadsdk.encode;

import android.util.Base64;

import com.obraren.sceneadsdk.base.ServerSettings;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding with the key and iv of ServerSettings; the cipher text is Base64 (no wrap).
 */
public class AESUtils {

    public static String encrypt(String plain) throws Exception {
        byte[] bytes = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static String decrypt(String encrypted) throws Exception {
        // Malformed Base64 input throws here, before decryption starts.
        byte[] bytes = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(encrypted, Base64.NO_WRAP));
        return new String(bytes, StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(ServerSettings.aesKey.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(ServerSettings.aesIv.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }
}

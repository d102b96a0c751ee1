package com.star.union.starunion.scanner.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Reads a login QR code: Base64 of a 16-byte IV followed by the scan number encrypted with
 * AES/CBC/PKCS5Padding under QR_KEY. QR_KEY is a test key, which a game replaces with the one its
 * backend's login page encrypts with.
 */
public class AESUtil {
    private static final String QR_KEY = "tu5hKy4eM7dynsW4";

    public static String aesDecrypt(String text) throws Exception {
        byte[] data = Base64.decode(text, Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(QR_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(data, 0, 16));
        return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
    }
}

/*
 * Encrypts UTF-8 text with DES in ECB mode with PKCS5 padding under a fixed key and returns Base64
 * without line breaks; every call rebuilds the key and cipher, and equal inputs give equal
 * outputs.
 */
package com.renriria.unlicensedcheck.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * @Description: DES加密请求参数（密钥与服务端一致）
 */
public class DesUtils {

    private static final String KEY = "rrUcK3y8";

    public static String encode(String value) throws Exception {
        DESKeySpec keySpec = new DESKeySpec(KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(keySpec));
        byte[] bytes = cipher.doFinal(value.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

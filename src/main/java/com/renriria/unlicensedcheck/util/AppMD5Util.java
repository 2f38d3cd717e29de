/*
 * Hashes the UTF-8 bytes of a string with MD5 and returns 32 lowercase hex characters; a missing
 * MD5 provider becomes an unchecked IllegalStateException.
 */
package com.renriria.unlicensedcheck.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * @Description: MD5（小写十六进制）
 */
public class AppMD5Util {

    public static String getMD5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff maps a negative byte into 0 to 255, and %02x pads, so 0x0f prints as
                // "0f".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Two small checks: whether an Integer array holds a value, skipping null entries, and whether a
 * string has any non-blank text.
 */
package com.dravelin.CTID.facelivedetection.utils;

public class StringUtils {
    public static boolean isArrayContainInteger(Integer[] array, int value) {
        for (Integer item : array) {
            if (item != null && item == value) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotNull(String str) {
        return str != null && str.trim().length() > 0;
    }
}

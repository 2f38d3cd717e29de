package com.dravelin.CTID.facelivedetection.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeUtils {
    /**
     * The current time: type 3 as yyyyMMddHHmmss (for file and folder names), otherwise as
     * yyyy-MM-dd HH:mm:ss.
     */
    public static String getDateFormat(int type) {
        String pattern = type == 3 ? "yyyyMMddHHmmss" : "yyyy-MM-dd HH:mm:ss";
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }
}

/*
 * Input checks for forms: non-blank text, an 18-character resident ID number whose last character
 * must match its weighted check code, and an 11-digit mobile number starting with 1.
 */
package com.renriria.unlicensedcheck.util;

/**
 * @Description: 字符串校验
 */
public class StringUtils {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    public static boolean isNoEmpty(String str) {
        return str != null && str.trim().length() > 0;
    }

    // 18位居民身份证号码：17位数字加校验码（数字或X）
    public static boolean isIDCard(String idCard) {
        if (idCard == null || !idCard.matches("\\d{17}[\\dX]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // Each of the first 17 digits is multiplied by its weight and sum % 11 picks the check
        // character, e.g. a remainder of 2 requires 'X' and 0 requires '1'; a lowercase x already
        // fails the pattern.
        return ID_CHECK_CODES.charAt(sum % 11) == idCard.charAt(17);
    }

    // 11位手机号，以1开头
    public static boolean isMobileNO(String mobile) {
        return mobile != null && mobile.matches("1\\d{10}");
    }
}

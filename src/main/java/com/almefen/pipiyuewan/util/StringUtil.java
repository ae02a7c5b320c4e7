/*
 * Text checks and measures: blank/empty tests, all-digit test, and a display length in which a
 * character beyond ASCII counts as two half-units (two half-units make one counted character).
 */
package com.almefen.pipiyuewan.util;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isNotBlank(String s) {
        return !isBlank(s);
    }

    /** True when s is non-empty and every character is a digit 0-9. */
    public static boolean isDigital(String s) {
        if (isEmpty(s)) {
            return false;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    private static int units(char c) {
        return c > 0x7f ? 2 : 1;
    }

    /** Counted characters: a wide (non-ASCII) character is one, two ASCII characters are one. */
    public static int stringLength(String s) {
        if (s == null) {
            return 0;
        }
        int units = 0;
        for (int i = 0; i < s.length(); i++) {
            units += units(s.charAt(i));
        }
        return (units + 1) / 2;
    }

    /** The longest prefix of s whose half-units do not exceed maxUnits. */
    public static String subString(String s, int maxUnits) {
        if (s == null) {
            return null;
        }
        int units = 0;
        for (int i = 0; i < s.length(); i++) {
            units += units(s.charAt(i));
            if (units > maxUnits) {
                return s.substring(0, i);
            }
        }
        return s;
    }
}

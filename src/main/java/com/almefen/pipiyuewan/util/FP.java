/*
 * Small null-safe helpers for texts and collections: whether one is empty, and its size or length
 * (0 for null).
 */
package com.almefen.pipiyuewan.util;

import java.util.Collection;
import java.util.Map;

public class FP {

    public static boolean empty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean empty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean empty(Map<?, ?> m) {
        return m == null || m.isEmpty();
    }

    public static boolean empty(Object[] a) {
        return a == null || a.length == 0;
    }

    public static int size(CharSequence s) {
        return s == null ? 0 : s.length();
    }

    public static int size(Collection<?> c) {
        return c == null ? 0 : c.size();
    }

    public static int length(CharSequence s) {
        return size(s);
    }
}

/*
 * Base64 text of bytes, with android.util.Base64 flags.
 */
package com.almefen.pipiyuewan.util;

import android.util.Base64;

public class Base64Utils {

    public static String encodeToString(byte[] data, int flags) {
        return Base64.encodeToString(data, flags);
    }
}

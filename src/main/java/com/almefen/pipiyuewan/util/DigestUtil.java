/*
 * MD5 digest of a text (UTF-8) as 32 lowercase hex characters; used to hash passwords before they
 * are sent and to name cached files.
 */
package com.almefen.pipiyuewan.util;

import com.almefen.pipiyuewan.apache.DigestUtils;

import java.nio.charset.StandardCharsets;

public class DigestUtil {

    public static String getMD5(String text) {
        if (text == null) {
            return null;
        }
        return DigestUtils.md5Hex(text.getBytes(StandardCharsets.UTF_8));
    }
}

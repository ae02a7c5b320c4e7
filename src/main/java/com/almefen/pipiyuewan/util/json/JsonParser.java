/*
 * Parses a JSON object text into a bean of the given class.
 */
package com.almefen.pipiyuewan.util.json;

import com.alibaba.fastjson.JSON;

public class JsonParser {

    public static <T> T parseJsonObject(String json, Class<T> clazz) {
        return JSON.parseObject(json, clazz);
    }
}

/*
 * Parses a JSON text into the generic type a TypeReference names (e.g. a map of lists of beans).
 */
package com.almefen.pipiyuewan.util.json;

import com.alibaba.fastjson.JSON;
import com.fasterxml.jackson.core.type.TypeReference;

public class JsonUtil {

    public static Object strToObj(String json, TypeReference<?> type) {
        return JSON.parseObject(json, type.getType());
    }
}

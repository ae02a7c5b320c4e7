/*
 * Parses a JSON text into the generic type a TypeReference names (e.g. a map of lists of beans).
 * Kotlin writes such types with wildcards (Map<Long, ? extends List<? extends Bean>>), under which
 * fastjson would leave the beans as JSONObjects: each wildcard is read as its upper bound.
 */
package com.almefen.pipiyuewan.util.json;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.util.ParameterizedTypeImpl;
import com.fasterxml.jackson.core.type.TypeReference;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;

public class JsonUtil {

    public static Object strToObj(String json, TypeReference<?> type) {
        return JSON.parseObject(json, withoutWildcards(type.getType()));
    }

    private static Type withoutWildcards(Type type) {
        if (type instanceof WildcardType) {
            return withoutWildcards(((WildcardType) type).getUpperBounds()[0]);
        }
        if (type instanceof ParameterizedType) {
            ParameterizedType generic = (ParameterizedType) type;
            Type[] args = generic.getActualTypeArguments().clone();
            for (int i = 0; i < args.length; i++) {
                args[i] = withoutWildcards(args[i]);
            }
            return new ParameterizedTypeImpl(args, generic.getOwnerType(), generic.getRawType());
        }
        return type;
    }
}

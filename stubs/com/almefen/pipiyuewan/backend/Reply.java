/*
 * Part of the backend stand-in (see BackendServer): the reply shapes the app reads. Service calls
 * read {"code", "desc", "data"}; presenter calls parse the whole reply into a bean and read its
 * "errorCode", so their fields sit at the top level next to errorCode (and, for a path both kinds
 * of caller use, once more under "data").
 */
package com.almefen.pipiyuewan.backend;

import com.alibaba.fastjson.JSONObject;

public final class Reply {
    private Reply() {
    }

    public static JSONObject ok(Object data) {
        return ok("ok", data);
    }

    public static JSONObject ok(String desc, Object data) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 200);
        reply.put("desc", desc);
        reply.put("data", data == null ? new JSONObject() : data);
        return reply;
    }

    /** Keys of a file reply: the bytes and their content type, sent as the body (see BackendServer). */
    static final String FILE = "file";
    static final String FILE_TYPE = "fileType";

    /** A file sent as it is, not as JSON. */
    public static JSONObject file(String contentType, byte[] bytes) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", 200);
        reply.put(FILE_TYPE, contentType);
        reply.put(FILE, bytes);
        return reply;
    }

    /** A refusal with its code and the text the app shows. */
    public static JSONObject error(int code, String desc) {
        JSONObject reply = new JSONObject(true);
        reply.put("code", code);
        reply.put("errorCode", code);
        reply.put("desc", desc);
        return reply;
    }

    /** Presenter form: errorCode 200 and the given fields at the top level, and under "data". */
    public static JSONObject presenter(JSONObject fields) {
        JSONObject reply = new JSONObject(true);
        reply.put("errorCode", 200);
        reply.put("code", 200);
        reply.put("desc", "");
        reply.putAll(fields);
        reply.put("data", fields);
        return reply;
    }
}

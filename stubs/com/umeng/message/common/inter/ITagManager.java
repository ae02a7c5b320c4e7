/*
 * Stand-in for the tag-manager contract of the Umeng push SDK (com.umeng.message), whose
 * served classes fail the JVM's bytecode verifier: only its Result, the outcome of a tag change.
 */
package com.umeng.message.common.inter;

public interface ITagManager {

    class Result {
        public static final String STATUS_OK = "ok";
        public static final String STATUS_FAIL = "fail";

        public String status;
        public String msg;

        public Result(String status, String msg) {
            this.status = status;
            this.msg = msg;
        }
    }
}

/*
 * Receives a typed result: the parsed value, or the exception that stopped it (a network failure
 * or a refusal carrying the server's text).
 */
package com.almefen.pipiyuewan.remote;

public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFail(Exception e);
}

/*
 * Stand-in for the registration callback of the Umeng push SDK (com.umeng.message), whose
 * served classes fail the JVM's bytecode verifier: hears the device token, or why
 * registration failed.
 */
package com.umeng.message;

public interface IUmengRegisterCallback {

    void onSuccess(String deviceToken);

    void onFailure(String errorCode, String errorDesc);
}

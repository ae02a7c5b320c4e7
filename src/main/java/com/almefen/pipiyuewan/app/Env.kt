/*
 * The environment the app talks to: production or test, chosen on the settings screen and kept in
 * the "env_setting" preferences (read at start, so a change applies after a restart). Gives the
 * REST server address of that environment and the IM and voice keys. The test environment's
 * server is this machine: its address is the system property TEST_REST_SERVER_PROPERTY (the
 * backend stand-in's port), 127.0.0.1:8480 when unset. Until a choice is saved, a machine that
 * names its test server that way starts in the test environment.
 */
package com.almefen.pipiyuewan.app

import android.app.ActivityThread
import android.content.Context

object Env {
    private const val PREF_NAME = "env_setting"
    private const val KEY_IS_TEST_ENV = "key_is_test_env"

    const val TEST_REST_SERVER_PROPERTY = "pipiyuewan.testRestServer"
    private const val DEFAULT_TEST_REST_SERVER = "http://127.0.0.1:8480/"

    // The production server's address is not part of these sources; the reserved .invalid name
    // never resolves, so production requests fail instead of reaching a stranger.
    private const val PRODUCT_REST_SERVER = "https://api.invalid/"

    // Account keys of the IM and voice services, placeholders like the app's other service ids.
    val rongAppKey: String = "YOUR_RONG_APP_KEY"
    val agoraKey: String = "YOUR_AGORA_APP_ID"

    fun getEnvSetting(context: Context): Boolean {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
            .getBoolean(KEY_IS_TEST_ENV, System.getProperty(TEST_REST_SERVER_PROPERTY) != null)
    }

    fun saveEnvSetting(isTestEnv: Boolean, context: Context) {
        context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE).edit().putBoolean(KEY_IS_TEST_ENV, isTestEnv).apply()
    }

    /** Base address ending in "/", for the environment saved when this was first read. */
    val restServer: String by lazy {
        if (getEnvSetting(ActivityThread.currentApplication())) {
            System.getProperty(TEST_REST_SERVER_PROPERTY, DEFAULT_TEST_REST_SERVER)
        } else {
            PRODUCT_REST_SERVER
        }
    }
}

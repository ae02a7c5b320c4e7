/*
 * Addresses of the web pages the app opens in its web view (user licence, privacy policy, system
 * messages), all served by the REST server of the current environment.
 */
package com.almefen.pipiyuewan.app

object AppURLProvider {
    val userLicenseUrl: String
        get() = Env.restServer + "page/userLicense"

    val userPrivacyLicenseUrl: String
        get() = Env.restServer + "page/privacyLicense"

    val systemMsgPageUrl: String
        get() = Env.restServer + "page/systemMsg"
}

/*
 * Offers a nickname check that returns a Boolean for a given nick.
 */
package com.almefen.pipiyuewan.util

object UserInfoCheckUtil {
    fun checkNick(nick: String): Boolean {
        return true
    }

}

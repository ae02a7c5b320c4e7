/*
 * Data class wrapping one mutable Boolean, isLogin; equality compares that flag.
 */
package com.almefen.pipiyuewan.event

data class UserLoginStatusChangeEvent(var isLogin: Boolean)

/*
 * Pairs a function name with an image resource id; both fields are mutable.
 */
package com.almefen.pipiyuewan.voiceroom.bottomcomponent.bean

data class FuncItem(var funcName: String, var funcImageResId: Int)

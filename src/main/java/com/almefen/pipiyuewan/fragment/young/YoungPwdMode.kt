/*
 * Selects which password flow the youth-mode password screen runs.
 */
package com.almefen.pipiyuewan.fragment.young

enum class YoungPwdMode{
    SET,      //设置密码
    RESET,    //重置密码
    CANCEL    //取消密码
}

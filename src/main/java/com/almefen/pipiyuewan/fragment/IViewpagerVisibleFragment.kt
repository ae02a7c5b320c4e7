/*
 * Declares visibility callbacks, a Fragment accessor and sub-tab selection for pager pages.
 */
package com.almefen.pipiyuewan.fragment

import android.support.v4.app.Fragment

interface IViewpagerVisibleFragment {
    fun onVisible()
    fun onInvisible()
    fun asFragment(): Fragment
    fun selectTab(subTabPosition: Int)
}

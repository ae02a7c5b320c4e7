/*
 * Fragment.requireView() as the fragments call it: the support library's Fragment has no such member.
 * Returns the fragment's view, or throws when it has none (before onCreateView or after onDestroyView).
 */
package com.almefen.pipiyuewan.util

import android.support.v4.app.Fragment
import android.view.View
import com.almefen.pipiyuewan.util.requireView

fun Fragment.requireView(): View = view
        ?: throw IllegalStateException("Fragment $this has no view: called before onCreateView() or after onDestroyView()")

/**
 * requireView() as the fragments call it: the support library's Fragment (28.0.0) has none, so
 * this answers the fragment's view, and throws while the fragment has no view (before
 * onCreateView or after onDestroyView).
 */
package com.almefen.pipiyuewan.util

import android.support.v4.app.Fragment
import android.view.View

fun Fragment.requireView(): View =
    view ?: throw IllegalStateException("Fragment $this has no view now")

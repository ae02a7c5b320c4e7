/*
 * Footer with only a spinner. showNoMore hides the spinner and showLoading shows it as
 * indeterminate, and isNoMore records which of the two ran last. The progressBar child must exist
 * before either call.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import com.almefen.pipiyuewan.R

class LoadMoreNewLayout : FrameLayout {
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    var isNoMore = false

    fun showNoMore() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        isNoMore = true
    }

    fun showLoading() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
        isNoMore = false
    }
}

/*
 * Footer for a paged list that switches between a loading spinner and a no-more text, and records
 * the current state in isNoMore. Children are looked up by id on every call. The progressBar child
 * must exist before any call because it is dereferenced directly, while a missing load_more is
 * skipped.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import com.almefen.pipiyuewan.R

class LoadMoreLayout : FrameLayout {

    /**
     * Set by the show methods: true after either showNoMore, false after showLoading.
     */
    var isNoMore = false

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun showNoMore() {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<TextView>(R.id.load_more)?.visibility = View.VISIBLE
        isNoMore = true
    }

    /**
     * Same as showNoMore() and also replaces the footer text with content.
     */
    fun showNoMore(content: String) {
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
        findViewById<TextView>(R.id.load_more)?.visibility = View.VISIBLE
        isNoMore = true
        findViewById<TextView>(R.id.load_more)?.text = content;
    }

    fun showLoading() {
        // The bar is shown again in indeterminate mode, including after showNoMore hid it.
        findViewById<ProgressBar>(R.id.progressBar).isIndeterminate = true
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.load_more)?.visibility = View.GONE
        isNoMore = false
    }
}

/*
 * A ClickableSpan that draws its text in a given color without an underline and forwards clicks to
 * an optional OnTextClickListener; a null listener makes clicks do nothing.
 */
package com.almefen.pipiyuewan.widgt

import android.graphics.Color
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

class ClickableTextSpan(
    internal var color: Int,
    internal var clickListener: OnTextClickListener?
) : ClickableSpan() {

    interface OnTextClickListener {

        fun onClick(v: View)
    }

    constructor(color: String, clickListener: OnTextClickListener?) : this(
        Color.parseColor(color),
        clickListener
    )

    override fun updateDrawState(ds: TextPaint) {
        // super runs first so that the color and underline settings made after it take effect.
        super.updateDrawState(ds)
        ds.color = color
        ds.isUnderlineText = false
    }

    override fun onClick(v: View) {
        clickListener?.onClick(v)
    }
}

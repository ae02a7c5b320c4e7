/*
 * Sets the text of the tag_tv child, which must already be inside this layout. If that child is
 * missing, the safe call does nothing.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.almefen.pipiyuewan.R

class FilterTagLayout : LinearLayout{
    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    fun addTag(content:String){
        findViewById<TextView>(R.id.tag_tv)?.setText(content)
    }
}

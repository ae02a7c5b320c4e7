/*
 * Shows an icon and an optional tip for an empty or error state. It inflates error_layout into
 * itself from onFinishInflate, which the framework calls after XML inflation, so icon_iv and
 * tip_tv exist only once that has happened.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.StringUtil

class ErrorView : RelativeLayout{

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        LayoutInflater.from(context).inflate(R.layout.error_layout,this)
    }
    fun show(iconRes:Int=R.drawable.empty_icn,content:String="") {
        visibility=View.VISIBLE
        findViewById<ImageView>(R.id.icon_iv).setImageResource(iconRes)
        findViewById<TextView>(R.id.tip_tv).setText(content)

        // A blank content leaves tip_tv's visibility unchanged, so after hideText it stays hidden.
        if(StringUtil.isNotBlank(content)){

            findViewById<TextView>(R.id.tip_tv).visibility=View.VISIBLE
        }
    }

    fun hide() {
        visibility=View.GONE
    }

    fun hideText() {
        findViewById<TextView>(R.id.tip_tv).visibility=View.GONE
    }
}

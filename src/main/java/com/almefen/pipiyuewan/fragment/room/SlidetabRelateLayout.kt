/*
 * A two-tab toggle built from an inflated layout. After inflation, tapping either tab highlights
 * it, dims the other and reports index 0 or 1 to a single listener. select() changes the highlight
 * from code without notifying anyone. The receive tab starts highlighted.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.almefen.pipiyuewan.R

class SlidetabRelateLayout : RelativeLayout {

    interface TabClickListener {
        fun onTabClick(index: Int)
    }

    /**
     * Holds only one listener, and addTabClickListenr overwrites it just as assigning this
     * property directly does.
     */
    var listener: TabClickListener? = null

    constructor(context: Context?) : super(context)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)


    override fun onFinishInflate() {
        super.onFinishInflate()
        // The tabs are added in onFinishInflate, which Android calls only after XML inflation, so
        // an instance created purely in code never gets its tab views.
        View.inflate(context, R.layout.slide_tab, this)
        findViewById<TextView>(R.id.receive_tab)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                switchTabStatus(findViewById(R.id.receive_tab), true)
                switchTabStatus(findViewById(R.id.contribution_tab), false)

                listener?.onTabClick(0)
            }
        })
        findViewById<TextView>(R.id.contribution_tab)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                switchTabStatus(findViewById(R.id.receive_tab), false)
                switchTabStatus(findViewById(R.id.contribution_tab), true)
                listener?.onTabClick(1)
            }
        })
        switchTabStatus(findViewById(R.id.receive_tab), true)
        switchTabStatus(findViewById(R.id.contribution_tab), false)
    }

    /**
     * The selected tab gets the slide_bg background and white text, while the unselected one loses
     * its background entirely and turns gray, so every switch must set both tabs.
     */
    private fun switchTabStatus(textview: TextView, status: Boolean) {

        if (status) {
            textview.setBackgroundResource(R.drawable.slide_bg)
            textview.setTextColor(Color.parseColor("#ffffff"))

        } else {
            textview.background  = null
            textview.setTextColor(Color.parseColor("#999999"))
        }
    }

    /**
     * Position 0 highlights the receive tab, and any other value, negatives included, highlights
     * the contribution tab. The listener is not called, so this can sync the state from outside
     * without feeding back into onTabClick.
     */
    public fun select(position: Int) {
        if (position == 0) {
            switchTabStatus(findViewById(R.id.receive_tab), true)
            switchTabStatus(findViewById(R.id.contribution_tab), false)
        } else {
            switchTabStatus(findViewById(R.id.receive_tab), false)
            switchTabStatus(findViewById(R.id.contribution_tab), true)
        }
    }


    fun addTabClickListenr(listener: TabClickListener) {
        this.listener = listener
    }

}

/*
 * Shows withdrawal history rows. Each row prints the amount with its numeric part colored.
 * Depending on status, it shows or hides a second arrow and a result line carrying the reason. The
 * adapter starts with an empty list, and bindCustomViewHolder draws only holders of its own
 * HistoryViewHolder type.
 */
package com.almefen.pipiyuewan.adapter

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.WithDrawHistoryInfo

class WithDrawHistoryAdapter(context: Context) : AbstractListAdapter<WithDrawHistoryInfo>(context, emptyList()) {
    override fun createCustomViewHolder(viewGroup: ViewGroup?): HistoryViewHolder {
        val v = LayoutInflater.from(viewGroup?.context).inflate(R.layout.item_with_draw_history, viewGroup, false)
        return HistoryViewHolder(v)
    }

    override fun bindCustomViewHolder(holder: ItemViewHolder<WithDrawHistoryInfo>?, position: Int) {
        if (holder is HistoryViewHolder) {
            // The list is indexed directly, so position must lie within its bounds.
            holder.updateView(list[position])
        }
    }

    class HistoryViewHolder(itemView: View) : ItemViewHolder<WithDrawHistoryInfo>(itemView) {
        fun updateView(info: WithDrawHistoryInfo) {
            val valueStr = "金額：${info.amount}"
            val clickSpanner = SpannableStringBuilder(valueStr)
            // Start index 3 skips the three-character label prefix: for an amount of 50 the text
            // has length 5, and only indices 3 to 5, the digits, get the color.
            clickSpanner.setSpan(ForegroundColorSpan(Color.parseColor("#00b4ff")), 3, valueStr.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
            val tvValue = itemView.findViewById<TextView>(R.id.tv_withdraw_value)
            tvValue?.text = clickSpanner
            val arrow2 = itemView.findViewById<View>(R.id.iv_withdraw_arrow_2)
            val tvMessage = itemView.findViewById<TextView>(R.id.tv_withdraw_result)
            // status 0 hides the result line; 1-3 show the reason, 3 in red
            when (info.status) {
                // A status outside 0 to 3 matches no branch, so the arrow and result line keep
                // whatever visibility and text the recycled view last had.
                0 -> {
                    arrow2.visibility = View.GONE
                    tvMessage.visibility = View.GONE
                }
                1 -> {
                    // Statuses 1 and 2 set the plain reason text, which also replaces any colored
                    // span left from a status 3 row.
                    arrow2.visibility = View.VISIBLE
                    tvMessage.visibility = View.VISIBLE
                    tvMessage.text = info.reason
                }
                2 -> {
                    arrow2.visibility = View.VISIBLE
                    tvMessage.visibility = View.VISIBLE
                    tvMessage.text = info.reason
                }
                3 -> {
                    arrow2.visibility = View.VISIBLE
                    tvMessage.visibility = View.VISIBLE
                    val messageSpanner = SpannableStringBuilder(info.reason)
                    // The span runs from 0 to the builder's length, so the whole reason takes the
                    // one color.
                    messageSpanner.setSpan(ForegroundColorSpan(Color.parseColor("#FF4B4B")), 0, messageSpanner.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    tvMessage.text = messageSpanner
                }
            }
        }

    }
}

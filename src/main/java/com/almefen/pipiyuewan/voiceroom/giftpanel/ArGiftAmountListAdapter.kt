/*
 * Shows a fixed menu of gift quantities as a list and reports the user's pick. The init block
 * fills seven entries from 1314 down to 1, each a number with a text label, and copies them into
 * dataList, which backs both getItemCount and getListHeight. Tapping a row stores its amount in
 * mCurrentAmount (unless it is -1), passes the entry to onItemClickListener and redraws every row.
 * A touch listener on each row shades it while pressed and turns it white again on release or
 * cancel.
 */
package com.almefen.pipiyuewan.voiceroom.giftpanel

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.PixelUtil

class ArGiftAmountListAdapter(
    val context: Context,
    val onItemClickListener: (amountInfo: AmountInfo) -> Unit
) :
    RecyclerView.Adapter<ArGiftAmountListAdapter.AmountViewHolder>() {

    companion object {
        const val TAG = "ArGiftAmountListAdapter"
    }

    /**
     * Insertion order here is display order, so the largest amount is at the top of the list.
     */
    private val defaultAmountList = ArrayList<AmountInfo>()
    private val voiceAmountList = ArrayList<AmountInfo>()
    /**
     * Rows and the height from getListHeight both come from this list, so any change to it should
     * be followed by a notify call to keep them in step.
     */
    val dataList = ArrayList<AmountInfo>()

    /**
     * Starts at 1, the last default entry, and changes only when a row whose amount is not -1 is
     * clicked.
     */
    var mCurrentAmount = 1

    init {
        defaultAmountList.add(
            AmountInfo(
                1314,
                context.getString(R.string.str_gift_amount_1314)
            )
        )
        defaultAmountList.add(
            AmountInfo(
                520,
                context.getString(R.string.str_gift_amount_520)
            )
        )
        defaultAmountList.add(
            AmountInfo(
                188,
                context.getString(R.string.str_gift_amount_188)
            )
        )
        defaultAmountList.add(
            AmountInfo(
                66,
                context.getString(R.string.str_gift_amount_66)
            )
        )
        defaultAmountList.add(
            AmountInfo(
                30,
                context.getString(R.string.str_gift_amount_30)
            )
        )
        defaultAmountList.add(
            AmountInfo(
                10,
                context.getString(R.string.str_gift_amount_10)
            )
        )
        defaultAmountList.add(
            AmountInfo(
                1,
                context.getString(R.string.str_gift_amount_1)
            )
        )

        dataList.addAll(defaultAmountList)
    }

    fun getListHeight(): Int {
        // Assumes every row is 30dp tall. For example, the seven default entries give
        // dp2Px(context, 210).
        return PixelUtil.dp2Px(context, dataList.size * 30)
    }

    class AmountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvNum: TextView? = null
        var tvDesc: TextView? = null
        var itemContainer: View? = null
        var info: AmountInfo? = null

        init {
            itemContainer = itemView.findViewById(R.id.ll_item_root)
            tvNum = itemView.findViewById(R.id.tv_num)
            tvDesc = itemView.findViewById(R.id.tv_desc)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AmountViewHolder {
        return AmountViewHolder(
            LayoutInflater.from(context)
                .inflate(R.layout.layout_gift_send_count_item, parent, false)
        )
    }

    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: AmountViewHolder, position: Int) {
        if (dataList.size > position) {
            val info = dataList[position]
            holder.tvNum?.text = info.amount.toString()
            holder.tvDesc?.text = info.description
            // Amounts -1 and 0 get a centred label in a different colour. All other amounts get a
            // left-aligned label.
            if (info.amount != -1 && info.amount != 0) {
                holder.tvDesc?.gravity = Gravity.LEFT or Gravity.CENTER_VERTICAL
                holder.tvDesc?.setTextColor(Color.parseColor("#1d1d1d"))
            } else {
                holder.tvDesc?.gravity = Gravity.CENTER_VERTICAL or Gravity.CENTER
                holder.tvDesc?.setTextColor(Color.parseColor("#FFB200"))
            }
            // The listener is set again on every bind, so it captures the entry now at this
            // position rather than one from a recycled row.
            holder.itemContainer?.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // A -1 entry leaves the stored amount unchanged, but the callback below still
                    // receives it.
                    if (info.amount != -1) {
                        mCurrentAmount = info.amount
                    }

                    onItemClickListener.invoke(info)

                    // Rebinds all rows so they reflect any state changed by the callback.
                    this@ArGiftAmountListAdapter.notifyDataSetChanged()
                }
            })

            holder.itemContainer?.setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        MotionEvent.ACTION_CANCEL -> {
                            view.setBackgroundColor(Color.WHITE)
                        }
                        MotionEvent.ACTION_UP -> {
                            view.setBackgroundColor(Color.WHITE)
                        }
                        MotionEvent.ACTION_DOWN -> {
                            view.setBackgroundColor(Color.parseColor("#f7f7f7"))
                        }
                    }
                    // Returning false leaves the event unconsumed, so the click listener above
                    // still fires after the press shading.
                    return false
                }
            })
        }
    }
}

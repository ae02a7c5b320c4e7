/*
 * Shows a user's gift wall on a profile, with an empty view when there are no gifts, a menu that
 * re-sorts the wall and a detail dialog for a tapped gift. onFinishInflate inflates the wall and
 * links its title and icon to the sort menu. update stores the user, the self flag and the list
 * that the sort and send paths read later. At most one detail dialog and one sort dialog are kept,
 * and each new one replaces the last.
 */
package com.almefen.pipiyuewan.fragment.room

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.UmengBaseActivity
import com.almefen.pipiyuewan.bean.User
import com.almefen.pipiyuewan.bean.room.UserGiftInfoItem
import com.almefen.pipiyuewan.component.GiftDetailDialog
import com.almefen.pipiyuewan.component.GiftSortMenuDialog
import com.almefen.pipiyuewan.gift.BasicGiftPageDialog

class ProfileGiftContainer : LinearLayout, View.OnClickListener {
    private var mUser: User? = null
    private var mIsSelf = false
    private var detailDialog: GiftDetailDialog ?= null
    private var sortDialog:GiftSortMenuDialog?= null

    var data: List<UserGiftInfoItem>? = null

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The wall layout is inflated into this container, so every later findViewById here
        // depends on this having run.
        View.inflate(context, R.layout.gift_wall_layout, this)
        findViewById<TextView>(R.id.gift_tv)?.setOnClickListener(object :OnClickListener{
            override fun onClick(view: View?) {
                showDialog()
            }
        })
        findViewById<ImageView>(R.id.gift_im)?.setOnClickListener(object :OnClickListener{
            override fun onClick(view: View?) {
                showDialog()
            }
        })
    }

    /**
     * The user and self flag are stored even when the list is empty, but data is replaced only
     * when the new list has items.
     */
    fun update(data: List<UserGiftInfoItem>?, isSelf: Boolean, user: User) {
        mUser = user
        mIsSelf = isSelf
        // Null or empty data hides the wall and shows the empty view without its text.
        if (data == null || data.isEmpty()) {
            findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.visibility = View.GONE

            findViewById<ErrorView>(R.id.empty_layout)?.visibility = View.VISIBLE
            findViewById<ErrorView>(R.id.empty_layout)?.hideText()
        } else {
            this.data = data
            findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.visibility = View.VISIBLE

            // gift items are only clickable on other users' profiles
            findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.showGiftWall(data, if (isSelf) null else this)

            findViewById<ErrorView>(R.id.empty_layout)?.visibility = View.GONE
        }

    }


    override fun onClick(v: View?) {
        // Only views tagged with a UserGiftInfoItem open a dialog; any other click is ignored.
        if (v?.tag is UserGiftInfoItem) {
            // A detail dialog that is still showing is dismissed before a new one replaces it.
            if (detailDialog != null && detailDialog!!.isShowing) {
                detailDialog?.dismiss()
            }
            detailDialog = GiftDetailDialog(context, v.tag as UserGiftInfoItem)
            detailDialog?.setItemClickListener(object :GiftDetailDialog.ItemClickListener{
                override fun onSendClick() {
                    detailDialog?.dismiss()
                    (context as Activity).run{
                        BasicGiftPageDialog.show(
                                context as Activity,
                                (context as UmengBaseActivity).supportFragmentManager,
                                mUser!!.uid,
                                mUser!!,
                                v.tag as UserGiftInfoItem)
                    }
                }
            })
            detailDialog?.show()
        }
    }

    fun showDialog() {
        if (sortDialog != null && sortDialog!!.isShowing) {
            sortDialog?.dismiss()
        }
        // A fresh menu is built on each call, and the reference to the previous one is dropped.
        sortDialog = GiftSortMenuDialog(context)
        sortDialog?.setItemClickListener(object : GiftSortMenuDialog.ItemClickListener{
            override fun onCountSortClick() {
                findViewById<TextView>(R.id.gift_tv)?.text = "禮物件數排序";
                // sortedByDescending returns a new list, so data keeps its order. For example,
                // counts 3, 9, 5 redraw as 9, 5, 3. If data is null, only the title changes.
                data?.sortedByDescending { it.count }?.apply {
                    // Sorted walls keep items clickable only on other users' profiles.
                    findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.showGiftWall(this, if (mIsSelf) null else this@ProfileGiftContainer)
                }
            }

            override fun onValueSortClick() {
                findViewById<TextView>(R.id.gift_tv)?.text = "價值排序"
                // Same as the count sort but by allamount, descending. data is again left
                // unsorted.
                data?.sortedByDescending { it.allamount }?.apply {
                    findViewById<SelfAdapterRelateLayout>(R.id.gift_wall_layout)?.showGiftWall(this, if (mIsSelf) null else this@ProfileGiftContainer)
                }
            }
        })
        sortDialog?.show()
    }
}

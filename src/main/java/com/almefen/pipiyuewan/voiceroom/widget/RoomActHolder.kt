/*
 * Supplies banner pages for ConvenientBanner. createView inflates item_room_act as an ImageView
 * and keeps it. UpdateUI then loads the item's image into it and makes a tap pass the item's link
 * to BannerUtil.click. Before createView runs, imgView is null and the safe calls skip both steps.
 */
package com.almefen.pipiyuewan.voiceroom.widget

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView

import com.bigkoo.convenientbanner.holder.Holder
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.util.BannerUtil
import com.almefen.pipiyuewan.util.ImageUtil
import com.almefen.pipiyuewan.voiceroom.bean.RoomActInfoBean

class RoomActHolder : Holder<RoomActInfoBean?> {
    private var imgView: ImageView? = null

    override fun UpdateUI(context: Context?, position: Int, data: RoomActInfoBean?) {
        ImageUtil.loadImage(context, data?.img, -1, imgView)
        imgView?.setOnClickListener {
            BannerUtil.click(context, data?.link)
        }
    }

    override fun createView(context: Context?): View {
        imgView = LayoutInflater.from(context).inflate(R.layout.item_room_act, null, false) as ImageView
        return imgView as View
    }
}

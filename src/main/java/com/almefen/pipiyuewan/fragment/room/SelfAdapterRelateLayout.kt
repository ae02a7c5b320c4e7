/*
 * A GridLayout that is filled in one of three ways: a room grid whose first item takes a 2x2
 * block, a four-column gift wall, and a photo grid of 2x2 or 3x3 that opens a photo detail screen.
 * Each fill method removes all children first, so calling it again rebuilds the grid. Cell sizes
 * come from the screen width when the view is constructed, not from the view's measured width.
 */
package com.almefen.pipiyuewan.fragment.room

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.activity.PhotoDetailActivity
import com.almefen.pipiyuewan.app.VactorApplication
import com.almefen.pipiyuewan.bean.room.RoomBean
import com.almefen.pipiyuewan.bean.room.UserGiftInfoItem
import com.almefen.pipiyuewan.component.RoundImageView
import com.almefen.pipiyuewan.util.ActivityUtil
import com.almefen.pipiyuewan.util.CommonUtils

class SelfAdapterRelateLayout : GridLayout {

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

    /**
     * Room cell side is the screen width minus 38dp, divided by four; for example, a 1080px screen
     * where 38dp is 114px gives (1080 - 114) / 4 = 241.5px.
     */
    val size = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPixel(38f,context)).toFloat() / 4


    val gap = CommonUtils.dpToPixel(6f,context).toInt()

    /**
     * Holds the current photo URLs. bind(String) refills it, and every photo click passes it whole
     * to the detail screen.
     */
    var urls: ArrayList<String>? = ArrayList<String>()

    var postion:Int = 1;

    fun bind(data: List<RoomBean>) {
        removeAllViews()
        Log.i("bind","measuredUnitWidth = " + size + "  size = " + data.size)
        var hasBigItem = false
        // The lambda's postion shadows the field of the same name, so the field is not changed
        // here.
        data.forEachIndexed { postion, roomBean ->
            val itemView = createItemViewAndBind(roomBean)
            var layoutParams = createLayoutParams(size.toInt(), size.toInt())
            if (isBigItem(postion, roomBean)) {
                // The big cell is two cells plus the gap between them, so its edges line up with
                // the small cells beside it.
                val bigSize = (size * 2 + gap).toInt()
                layoutParams = createLayoutParams(bigSize, bigSize)
                // The big item is pinned to row 0, column 0 and spans two rows and two columns;
                // later items flow into the free cells.
                layoutParams.columnSpec = spec(0, 2)
                layoutParams.rowSpec = spec(0, 2)
                hasBigItem = true
            }
            // When the grid has four columns, index 0 is the big item and indexes 5, 9, 13 and 17
            // start the full rows under it, so they get no left margin.
            if (needSetMarginLeft(hasBigItem, postion)) {
                layoutParams.leftMargin = gap
            }
            layoutParams.bottomMargin = gap
            addView(itemView, layoutParams)
        }
    }


    private fun createItemViewAndBind(data: RoomBean): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.room_grid_item, null)
        val name = itemView.findViewById<TextView>(R.id.room_name)
        name.text = data.title
        val imgView = itemView.findViewById<ImageView>(R.id.room_img)
        Glide.with(VactorApplication.getInstance()).load(data.cover).placeholder(R.drawable.default_img)
            .into(
                imgView
            )
        itemView.setOnClickListener {
            data?.let {
                ActivityUtil.gotoNewVoiceRoomActivity(context,it.roomId.toString(), "")
            }
        }
        return itemView
    }

    fun showGiftWall(data: List<UserGiftInfoItem>, clickListener: OnClickListener?){
        removeAllViews()
        var rcount = 4
        // The column count is forced to four, with just enough rows; for example, 9 gifts give
        // ceil(9 / 4) = 3 rows.
        rowCount = Math.ceil(data.size / rcount.toDouble()).toInt()
        columnCount = rcount
        val topGap = CommonUtils.dpToPixel(10F, context).toInt()
        val leftGap = CommonUtils.dpToPixel(44F, context).toInt()
        data.forEachIndexed{ index, roomBean ->
            val itemView = createGiftItemViewAndBind(roomBean)
            // The tag carries the gift item, so the shared click listener can read it back from
            // the clicked view.
            itemView.tag = roomBean
            itemView.setOnClickListener {
                clickListener?.onClick(it)
            }
            var layoutParams = GridLayout.LayoutParams()
            layoutParams.topMargin = topGap;
            // The first item of each row of four sits flush left, and the others get a 44dp left
            // margin.
            if (index % rcount != 0){
                layoutParams.leftMargin = leftGap;
            }
            addView(itemView,layoutParams)
        }
    }

    /**
     * Takes comma-separated URLs. More than four gives a 3x3 grid, otherwise 2x2.
     */
    fun bind(imgs:String){
        removeAllViews()
        urls?.clear()
        val imageUrl = imgs.split(",")
        var x = 2f
        if (imageUrl.size > 4){
            rowCount = 3
            columnCount = 3
            x = 3f
        }else{
            rowCount = 2
            columnCount = 2
            x = 2f
        }
        urls?.addAll(imageUrl)
        postion = 1;

        imageUrl.forEachIndexed { index, s ->
            val itemView = createItemViewAndBind(s)
            // Three quarters of the screen width, shared across the columns; for example, 1080px
            // with 3 columns gives 1080 * 0.75 / 3 = 270px.
            val imageSize = (CommonUtils.getScreenWidth(context) * 3f / 4f / x).toInt()
            val layoutParams = createLayoutParams(imageSize,imageSize)
            layoutParams.rightMargin = gap
            layoutParams.bottomMargin = gap
            addView(itemView,layoutParams)
            postion = imageUrl.indexOf(s) + 1

            itemView.setOnClickListener {
                val intent = Intent(context, PhotoDetailActivity::class.java)
                // The detail screen receives a one-based index and the whole URL list.
                intent.putExtra(PhotoDetailActivity.KEY_FOR_POSITION,index + 1)
                intent.putStringArrayListExtra(PhotoDetailActivity.KEY_FOR_ARRAY,urls)
                context.startActivity(intent)
            }
        }
    }

    /**
     * The side length for each gift icon: screen width minus 168dp, divided by four.
     */
    val giftsize = (CommonUtils.getScreenWidth(context) - CommonUtils.dpToPixel(168F, context)).toFloat() / 4f

    /**
     * Reuses the room item layout for a photo, with rounded corners and the title hidden.
     */
    private fun createItemViewAndBind(url : String): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.room_grid_item, null)
        val imgView = itemView.findViewById<View>(R.id.room_img) as RoundImageView
        imgView.setCorner(10)

        val name = itemView.findViewById<TextView>(R.id.room_name)

        name.visibility = View.GONE

        Glide.with(VactorApplication.getInstance()).load(url).placeholder(R.drawable.default_pic)
            .into(
                imgView
            )

        return itemView
    }

    private fun createGiftItemViewAndBind(data: UserGiftInfoItem): View {
        val itemView = LayoutInflater.from(context).inflate(R.layout.gift_wall_item, null)
        val name = itemView.findViewById<TextView>(R.id.gift_label)
        name.text = data.name
        val giftCount = itemView.findViewById<TextView>(R.id.gift_count)
        giftCount.text = "X" + data.count
        val imgView = itemView.findViewById<ImageView>(R.id.gift_image)
        // The icon's size is set before the image loads, which keeps every gift icon square at
        // giftsize.
        itemView.findViewById<ImageView>(R.id.gift_image).layoutParams.height = giftsize.toInt();
        itemView.findViewById<ImageView>(R.id.gift_image).layoutParams.width = giftsize.toInt();

        Glide.with(VactorApplication.getInstance()).load(data.icon).placeholder(R.drawable.default_pic)
            .into(
                imgView
            )
        return itemView
    }

    private fun createLayoutParams(width: Int, height: Int): LayoutParams {
        // Wraps plain width and height into GridLayout params that have default row and column
        // specs.
        return LayoutParams(ViewGroup.LayoutParams(width, height))
    }

    /**
     * Only index 0 is ever big, whatever the item is.
     */
    private fun isBigItem(postion: Int, data: RoomBean?): Boolean {
        return postion == 0
    }

    private fun needSetMarginLeft(hasBigItem: Boolean, postion: Int): Boolean {
        return !(postion == 0 || postion == 5 || postion == 9||postion == 13||postion==17)
    }

}

/*
 * Shows a list of purchasable items and keeps one selection on the row views themselves, not as a
 * stored index. A tap clears the selected flag on every child the RecyclerView currently holds,
 * then sets it on the tapped row. Each bind stores the item in the price TextView's tag, so
 * getSelectedProduct gets the chosen item back by finding a selected row and reading that tag.
 */
package com.almefen.pipiyuewan.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.ProductItem

class ProductAdapter(context: Context?, list: List<ProductItem>?, private val recyclerView: RecyclerView) : AbstractListAdapter<ProductItem>(context, list) {
    override fun createCustomViewHolder(viewGroup: ViewGroup?): ItemViewHolder<*> {
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView without being added to it here.
        val view = LayoutInflater.from(context).inflate(R.layout.charge_item, viewGroup, false)
        return ProductItemViewHolder(view)
    }

    override fun bindCustomViewHolder(holder: ItemViewHolder<ProductItem>?, position: Int) {
        val productItemViewHolder = holder as ProductItemViewHolder
        productItemViewHolder.bind(getItemData(position))
    }

    /**
     * Returns the item of the first attached row that is selected, or null when none is selected
     * or its tag holds no ProductItem; rows scrolled off screen are never visited.
     */
    fun getSelectedProduct(): ProductItem? {
        val childCount = recyclerView.childCount
        var childAt: View
        var node: View
        for (i in 0 until childCount) {
            childAt = recyclerView.getChildAt(i)
            node = childAt.findViewById(R.id.piece_tv)
            if (childAt.isSelected) {
                if (node.tag is ProductItem) {
                    return node.tag as ProductItem
                }
            }
        }
        return null
    }

    /**
     * Only views that are children right now are cleared.
     */
    fun updateAllUnselect() {
        val childCount = recyclerView.childCount
        var childAt: View
        for (i in 0 until childCount) {
            childAt = recyclerView.getChildAt(i)
            childAt.isSelected = false
        }
    }

    inner class ProductItemViewHolder(itemView: View?) : ItemViewHolder<ProductItem>(itemView) {
        var pieceTv = itemView?.findViewById<TextView>(R.id.piece_tv)
        var countTv = itemView?.findViewById<TextView>(R.id.count_tv)
        var freeCoinTv = itemView?.findViewById<TextView>(R.id.free_coin_tv)

        init {
            itemView?.setOnClickListener {
                updateAllUnselect()
                it.isSelected = true
            }
        }

        override fun bind(data: ProductItem?) {
            super.bind(data)
            pieceTv?.text = "\u00a5${data?.chargeMoney}"
            countTv?.text = data?.name
            freeCoinTv?.text = "${data?.freeCoin}"
            // getSelectedProduct reads this tag, so it must follow the same item as the text
            // shown.
            pieceTv?.tag = data
        }

    }
}

/*
 * Renders a list of exchangeable products and highlights the one chosen by the caller. The
 * selection lives in currentSelectItem and is matched by id each time a row is bound. After
 * setSelectItem or updateData the whole list redraws.
 */
package com.almefen.pipiyuewan.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.widget.TextView

import com.almefen.pipiyuewan.R
import com.almefen.pipiyuewan.bean.ProductItem
import com.zhy.adapter.recyclerview.MultiItemTypeAdapter
import com.zhy.adapter.recyclerview.base.ItemViewDelegate
import com.zhy.adapter.recyclerview.base.ViewHolder

class CharmExchangeProductAdapter(context: Context, data: List<ProductItem>) : MultiItemTypeAdapter<ProductItem>(context, data) {
    /**
     * Only compared by id, so a different object with the same id still counts as selected.
     */
    private var currentSelectItem: ProductItem? = null
    init {
        addItemViewDelegate(object : ItemViewDelegate<ProductItem> {
            override fun convert(holder: ViewHolder?, t: ProductItem?, position: Int) {
                updateView(holder, t)
            }

            override fun getItemViewLayoutId(): Int {
                return R.layout.item_charm_exchange_product
            }

            override fun isForViewType(item: ProductItem?, position: Int): Boolean {
                return true
            }

        })
    }

    /**
     * Redraws every row, not just two, so the old highlight clears and the new one appears in a
     * single pass.
     */
    fun setSelectItem(productItem: ProductItem?) {
        currentSelectItem=productItem
        notifyDataSetChanged()
    }

    fun updateData(data: List<ProductItem>) {
        mDatas = data
        notifyDataSetChanged()
    }

    @SuppressLint("SetTextI18n")
    private fun updateView(holder: ViewHolder?, productItem: ProductItem?) {
        // With no selection the left side is null, so a row is highlighted only if its own id is
        // also null.
        val isCurrentSelectItem = currentSelectItem?.id == productItem?.id
        holder?.getView<View>(R.id.exchange_product_bg)?.isSelected = isCurrentSelectItem
        holder?.getView<TextView>(R.id.tv_charm_to_diamond_value)?.text= "+${productItem?.name}"
        // Throws NullPointerException if the item or its chargeMoney is null.
        holder?.getView<TextView>(R.id.tv_charm_value)?.text = productItem?.chargeMoney!!.toString()
    }
}

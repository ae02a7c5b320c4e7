/*
 * Stand-in for the item view delegate of the multi-type RecyclerView adapter library
 * (com.zhy.adapter.recyclerview), which no registry serves: one kind of row of a
 * MultiItemTypeAdapter, giving its layout, saying which items it shows, and filling a row.
 */
package com.zhy.adapter.recyclerview.base;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}

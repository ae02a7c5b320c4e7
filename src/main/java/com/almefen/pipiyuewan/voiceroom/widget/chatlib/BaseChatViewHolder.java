/*
 * Base view holder for chat rows that binds data through IChatHolder. It caches child views by id,
 * so each id is searched in the row's view tree at most once while the lookup finds a view.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

public abstract class BaseChatViewHolder extends RecyclerView.ViewHolder  implements IChatHolder {

    protected View mView;
    /**
     * 缓存已查找过的子控件
     */
    @NonNull
    private SparseArray<View> mViews;

    public BaseChatViewHolder(View view) {
        super(view);
        this.mView = view;
        this.mViews = new SparseArray<>();
    }


    /**
     * 获取控件实例，优先从缓存中读取
     *
     * @param viewId 控件ID
     * @return View实例
     */
    private View findViewById(@IdRes int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            // A null result is stored too, but get returns null for it, so a missing id is
            // searched again on every call.
            view = itemView.findViewById(viewId);
            mViews.put(viewId, view);
        }

        return view;
    }

    /**
     * 对外公开方法
     */
    public View getView(@IdRes int viewId) {
        return findViewById(viewId);
    }

}

package com.almefen.pipiyuewan.widgt.refreshlayout.callback;

/**
 * <pre>
 *     desc   : 滚动监听器
 * </pre>
 */
public interface OnScrollListener {

    /**
     * @param absDy 表示分值
     * 滚动分值
     */
    void onScroll(int absDy);
}

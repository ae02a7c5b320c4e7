/*
 * Spacing of the chat list: every row but the first keeps the given gap (px) above it.
 */
package com.almefen.pipiyuewan.voiceroom.widget.chatlib;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class ChatDecoration extends RecyclerView.ItemDecoration {

    private final int mSpace;

    public ChatDecoration(int space) {
        mSpace = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.top = parent.getChildAdapterPosition(view) > 0 ? mSpace : 0;
    }
}

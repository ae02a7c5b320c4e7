/*
 * Bottom sheet menu with value-sort, count-sort and cancel buttons that reports the chosen sort
 * through ItemClickListener. onCreate sets up the window and binds the buttons. Every click
 * dismisses the menu first, then calls onValueSortClick or onCountSortClick if a listener is set.
 * A touch that no view consumes also dismisses it.
 */
package com.almefen.pipiyuewan.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.almefen.pipiyuewan.R;

public class GiftSortMenuDialog extends Dialog implements View.OnClickListener {

    private ItemClickListener mItemClickListener;

    @BindView(R.id.value_sort)
    Button valueSort;

    @BindView(R.id.count_sort)
    Button countSort;

    @BindView(R.id.cancelBtn)
    Button cancelBtn;

    public GiftSortMenuDialog(Context context) {
        super(context, R.style.dialogFullscreen);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_sort_layout);
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Replaces any existing window flags with the dim flag alone, dimming the screen behind to
        // half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        win.setGravity(Gravity.BOTTOM);
        win.setWindowAnimations(R.style.DialogAnimation);
        win.setAttributes(lp);
        // The menu spans the full screen width, with its height fitted to the content.
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // Must come after setContentView so that the three buttons can be found.
        ButterKnife.bind(this, getWindow().getDecorView());
        cancelBtn.setOnClickListener(this);
        valueSort.setOnClickListener(this);
        countSort.setOnClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The menu is dismissed before dispatch, so the listener runs while the menu is already
        // closing.
        dismiss();
        if (id == R.id.value_sort) {
            if (mItemClickListener != null) {
                mItemClickListener.onValueSortClick();
            }
        } else if (id == R.id.count_sort) {
            if (mItemClickListener != null) {
                mItemClickListener.onCountSortClick();
            }
        } else if (id == R.id.cancelBtn) {
            dismiss();
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener) {
        mItemClickListener = itemClickListener;
    }

    public interface ItemClickListener {

        void onValueSortClick();

        void onCountSortClick();
    }

}

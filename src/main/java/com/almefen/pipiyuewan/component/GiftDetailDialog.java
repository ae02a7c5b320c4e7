/*
 * Centered dialog that shows one gift's icon, name and price, with a send button and a close
 * button. All view setup happens in onCreate. After setup, a null gift closes the dialog at once,
 * and a gift whose state is 0 gets a disabled send button with an expired label. Any click closes
 * the dialog, and a send click then calls the listener set through setItemClickListener; a touch
 * that no view consumes closes it too.
 */
package com.almefen.pipiyuewan.component;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.bean.room.UserGiftInfoItem;

public class GiftDetailDialog extends Dialog implements View.OnClickListener {

    private ItemClickListener mItemClickListener;

    @BindView(R.id.gift_icon)
    ImageView giftIcon ;
    @BindView(R.id.gift_name)
    TextView giftName ;
    @BindView(R.id.gift_piece)
    TextView giftPiece ;
    @BindView(R.id.send)
    TextView send ;
    @BindView(R.id.close)
    ImageView close ;

    /**
     * Gift to show; it may be null, in which case onCreate dismisses right away.
     */
    UserGiftInfoItem data ;

    public GiftDetailDialog(Context context,UserGiftInfoItem data) {
        super(context, R.style.dialogFullscreen);
        this.data = data ;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gift_detail_layout);
        Window win = this.getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        // Assigning flags replaces any existing window flags with the dim flag alone; 0.5 dims the
        // screen behind to half.
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 0.5f;
        win.setGravity(Gravity.CENTER);
        // A transparent decor means only the layout's own background shows around the content.
        win.getDecorView().setBackgroundColor(Color.TRANSPARENT);
        win.setWindowAnimations(R.style.DialogAnimation);
        win.setAttributes(lp);
        win.setLayout(WindowManager.LayoutParams.WRAP_CONTENT,WindowManager.LayoutParams.WRAP_CONTENT);
        // Binding runs after setContentView, because the views come from that layout.
        ButterKnife.bind(this,getWindow().getDecorView());
        send.setOnClickListener(this);
        close.setOnClickListener(this);
        // The listeners are set before this check, and the early return skips reading fields of a
        // null gift.
        if (data == null){
            dismiss();
            return;
        }
        giftPiece.setText(data.getPrice() + "");
        giftName.setText(data.getName());
        // Loads through the application context, so the request is not tied to the screen that
        // hosts the dialog; default_pic shows until the icon arrives.
        Glide.with(VactorApplication.getInstance()).load(data.getIcon())
                .placeholder(R.drawable.default_pic).into(giftIcon);
        // State 0 disables sending; any other state leaves the button as the layout made it.
        if (data.getState() == 0){
            send.setEnabled(false);
            send.setText("禮物已過期");
            send.setBackgroundResource(R.drawable.send_gift_btn_enable);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The dialog is dismissed on every click, before any listener runs.
        dismiss();
        if (id == R.id.send) {
            if(mItemClickListener !=null){
                mItemClickListener.onSendClick();
            }
        } else if (id == R.id.close) {
            dismiss();
        }
    }

    public void setItemClickListener(ItemClickListener itemClickListener){
        mItemClickListener = itemClickListener ;
    }

    public interface ItemClickListener{

        void onSendClick();
    }

}

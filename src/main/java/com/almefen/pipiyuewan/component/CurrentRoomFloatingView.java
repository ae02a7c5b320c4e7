/*
 * Floating button that shows the current voice room's logo as a round image and reopens that room
 * when tapped. The image starts as the default avatar and changes only through updateRoomLogo. A
 * tap does nothing unless VoiceRoomCore reports that a room is joined.
 */
package com.almefen.pipiyuewan.component;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.core.room.VoiceRoomCore;
import com.almefen.pipiyuewan.util.ActivityUtil;
import com.almefen.pipiyuewan.util.ImageUtil;
import com.almefen.pipiyuewan.util.PixelUtil;
import com.almefen.pipiyuewan.widgt.CircleImageView;
import com.almefen.pipiyuewan.widgt.FloatingButtonBase;

/**
 * 显示房间悬浮窗
 */
public class CurrentRoomFloatingView extends FloatingButtonBase {

    private CircleImageView mRoomLogo ;

    public CurrentRoomFloatingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Round logo with a 2 dp border in #00b4ff; the dp value is converted to pixels for this
        // context's screen density.
        mRoomLogo = new CircleImageView(context);
        mRoomLogo.setImageResource(R.mipmap.default_avatar);
        mRoomLogo.setBorderWidth(PixelUtil.dp2Px(context,2));
        mRoomLogo.setBorderColor(Color.parseColor("#00b4ff"));

        // The logo fills the whole button in both directions.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);

        addView(mRoomLogo,layoutParams);
    }

    public void updateRoomLogo(String logoUrl){
        // The default avatar resource is handed to the image loader together with the URL.
        ImageUtil.loadImage(getContext(), logoUrl, R.mipmap.default_avatar, mRoomLogo);
    }

    /**
     * 执行回到房间
     */
    @Override
    protected void onButtonClicked() {

        if(VoiceRoomCore.INSTANCE.isJoinRoom()){
            ActivityUtil.gotoNewVoiceRoomActivity(getContext(),VoiceRoomCore.INSTANCE.getCurrentRoomId(),"");
        }
    }
}

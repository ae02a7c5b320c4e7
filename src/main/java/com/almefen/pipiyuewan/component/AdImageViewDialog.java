/*
 * Dialog that shows a banner image loaded from the config's URL; tapping the image logs a
 * MobclickAgent event and dismisses the dialog. When the config is force-goto, the close view is
 * hidden and the back key and outside taps cannot cancel it, so within this class tapping the
 * image is the only path that dismisses it.
 */
package com.almefen.pipiyuewan.component;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.umeng.analytics.MobclickAgent;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.bean.BannerConfig;
import com.almefen.pipiyuewan.util.DimensionUtil;
import com.almefen.pipiyuewan.util.ImageUtil;

public class AdImageViewDialog extends Dialog {
    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.close)
    View closeView;

    private BannerConfig config;

    public AdImageViewDialog(@NonNull Context context, BannerConfig config, float radio) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.config = config;
        setContentView(R.layout.dialog_imageview);
        ButterKnife.bind(this);
        // radio goes through DimensionUtil.dpToPx and the result becomes the image height; the
        // width stays as the layout defines it.
        imageView.getLayoutParams().height=(int) DimensionUtil.dpToPx(context, radio);
        getWindow().setGravity(Gravity.CENTER);
        ImageUtil.loadImage(context, config.getUrl(), R.drawable.image_place_hoder_round, imageView);
        if (config.isForceGoto()){
            closeView.setVisibility(View.GONE);
        }
        setCanceledOnTouchOutside(!config.isForceGoto());
        setCancelable(!config.isForceGoto());
    }

    @OnClick(R.id.imageView)
    void gotoUrl() {
        MobclickAgent.onEvent(imageView.getContext(), "android_click_popup_banner");
        dismiss();
    }

    @OnClick(R.id.close)
    void close(){
        // Repeats the force-goto rule here, so a click on the close view never dismisses a forced
        // dialog.
        if (!config.isForceGoto()){
            dismiss();
        }
    }


}

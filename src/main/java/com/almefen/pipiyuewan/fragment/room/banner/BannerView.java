/*
 * A FrameLayout that shows a ConvenientBanner of Banner images that turns pages by itself. Every
 * constructor runs initView, which inflates the layout, binds the banner field and sets the scroll
 * speed, turning interval and page indicator. The view then stays hidden until setData gets a
 * non-empty list. setData hands the banner a creator of BannerHolder objects; each holder builds
 * one rounded, center-cropped image page and, on each update, loads that page's image and click
 * link.
 */
package com.almefen.pipiyuewan.fragment.room.banner;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.bean.room.Banner;
import com.almefen.pipiyuewan.component.RoundImageView;
import com.almefen.pipiyuewan.util.BannerUtil;
import com.almefen.pipiyuewan.util.FP;
import com.almefen.pipiyuewan.util.ImageUtil;

import java.util.List;

public class BannerView extends FrameLayout {

    /**
     * BannerView_ViewBinding assigns this field directly, so it must not be private. It is null
     * until ButterKnife.bind runs in initView.
     */
    @BindView(R.id.head_banner)
    public ConvenientBanner<Banner> banner;

    public BannerView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public BannerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // The layout is attached to this view, so head_banner becomes a descendant that
        // ButterKnife.bind on the next line can find; binding before inflating would fail.
        LayoutInflater.from(context).inflate(R.layout.banner_item, this);
        ButterKnife.bind(this, this);
        // Each page transition takes 1500 ms, and the banner auto-turns every 4000 ms.
        banner.setScrollDuration(1500);
        banner.startTurning(4000);
        banner.setPointViewVisible(true)
                .setPageIndicator(new int[]{R.drawable.point_unselect, R.drawable.point_select})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        // The view stays hidden until setData supplies at least one banner.
        setVisibility(View.GONE);
    }

    public void setData(List<Banner> data) {
        // When FP.empty reports the list as empty, nothing changes: the view keeps its current
        // pages and visibility, which is GONE if data never arrived.
        if (!FP.empty(data)) {
            // Each call installs a new holder creator and replaces the page list wholesale.
            banner.setPages(new CBViewHolderCreator<BannerHolder>() {
                @Override
                public BannerHolder createHolder() {
                    return new BannerHolder();
                }
            }, data);
            banner.notifyDataSetChanged();

            setVisibility(View.VISIBLE);
        }
    }

    static class BannerHolder implements Holder<Banner> {

        /**
         * Set in createView and used in UpdateUI, so the banner must call createView first for
         * this holder.
         */
        private RoundImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new RoundImageView(context, 10);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
        }

        @Override
        public void UpdateUI(final Context context, int position, final Banner banner) {
            ImageUtil.loadImage(context, banner.getImg(), R.drawable.default_pic, imageView);
            // The listener is replaced on every update, so a tap always follows the link of the
            // banner this page currently shows.
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    BannerUtil.click(context, banner.getLink());
                }
            });
        }
    }

}

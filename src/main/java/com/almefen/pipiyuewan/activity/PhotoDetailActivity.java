/*
 * Shows a list of image URLs, passed in the intent, as swipeable full-screen pages in a
 * ConvenientBanner, with a position counter of the form "n/total". onCreate binds the views,
 * configures the banner, then reads the intent, so the banner fields exist before any pages are
 * set. Each page is a PhotoHolder, which creates an ImageView and then loads its URL into it.
 * Tapping the background or any image closes the screen.
 */
package com.almefen.pipiyuewan.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.util.ImageUtil;

import java.util.List;

public class PhotoDetailActivity extends UmengBaseActivity {
    @BindView(R.id.head_banner)
    public ConvenientBanner<String> banner;
    @BindView(R.id.index_tv)
    public TextView positionIndex;

    @BindView(R.id.content_layout)
    public View content;
    /**
     * These are the intent extra keys: an ArrayList of image URLs and a 1-based start position.
     */
    public static String KEY_FOR_ARRAY = "key_for_array";
    public static String KEY_FOR_POSITION = "key_for_position";

    /**
     * The starting position is 1-based; it is shown as-is in the counter and reduced by one when
     * passed to the banner.
     */
    public int curIndex = 0;
    int count = 0;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.photo_detail_layout);
        ButterKnife.bind(this);
        // ButterKnife.bind must run before this line, because the banner and counter fields stay
        // null until it does.
        initBannerView();
        handleIntent();
        content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {

                finish();
            }
        });
    }

    private void handleIntent() {
        if (getIntent() == null) {
            finish();
            return;
        }
        List<String> imgs = getIntent().getStringArrayListExtra(KEY_FOR_ARRAY);
        // When the position extra is missing it defaults to 1, which selects the first image.
        curIndex = getIntent().getIntExtra(KEY_FOR_POSITION, 1);

        // The URL list extra must be present; size() is called on it with no null check.
        count = imgs.size();
        banner.setPages(
                new CBViewHolderCreator<PhotoHolder>() {
                    @Override
                    public PhotoHolder createHolder() {
                        return new PhotoHolder();
                    }
                }, imgs);
        banner.notifyDataSetChanged();
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The banner reports a 0-based position, so one is added: position 0 of 4 images
                // shows "1/4".
                positionIndex.setText(position + 1 + "/" + count);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The counter is set directly because it starts at the requested page. For example,
        // curIndex 3 with 5 images shows "3/5" and selects banner item 2.
        positionIndex.setText(curIndex + "/" + count);
        banner.setcurrentitem(curIndex - 1);
    }


    private void initBannerView() {
        banner.setScrollDuration(800);
        banner.setPointViewVisible(false);
    }

    /**
     * Each holder keeps the ImageView made in createView, and UpdateUI loads into that same view,
     * so createView must run first on a holder.
     */
    static class PhotoHolder implements Holder<String> {
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            imageView.setLayoutParams(lp);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, String data) {
            // default_pic is passed to ImageUtil alongside the URL for this page.
            ImageUtil.loadImage(context, data, R.drawable.default_pic, imageView);
        }
    }
}

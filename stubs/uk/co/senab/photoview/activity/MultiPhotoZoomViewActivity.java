/*
 * Stand-in for the picture viewer screen of the photo view library (uk.co.senab.photoview),
 * which no registry serves. Shows the pictures handed in the "images" extra (a String[] of
 * urls or paths), one a page in a ViewPager, starting at the "selectPosition" extra, with an
 * "n/total" counter; a tap on a picture closes the screen. Pictures load with Glide.
 */
package uk.co.senab.photoview.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

/**
 * Shows the pictures from the images extra one per page, starting at selectPosition clamped into
 * range, and a tap closes the screen. The pages are plain ImageViews, so unlike PhotoView's own
 * view they cannot be pinch-zoomed.
 */
public class MultiPhotoZoomViewActivity extends Activity {

    public static final String EXTRA_IMAGES = "images";
    public static final String EXTRA_POSITION = "selectPosition";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String[] images = getIntent().getStringArrayExtra(EXTRA_IMAGES);
        if (images == null || images.length == 0) {
            finish();
            return;
        }
        int start = Math.max(0, Math.min(getIntent().getIntExtra(EXTRA_POSITION, 0), images.length - 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        ViewPager pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView counter = new TextView(this);
        counter.setTextColor(Color.WHITE);
        counter.setTextSize(16);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        lp.topMargin = Math.round(24 * getResources().getDisplayMetrics().density);
        root.addView(counter, lp);
        setContentView(root);

        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView image = new ImageView(MultiPhotoZoomViewActivity.this);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                Glide.with(MultiPhotoZoomViewActivity.this).load(images[position]).into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                counter.setText((position + 1) + "/" + images.length);
            }
        });
        pager.setCurrentItem(start, false);
        counter.setText((start + 1) + "/" + images.length);
    }
}

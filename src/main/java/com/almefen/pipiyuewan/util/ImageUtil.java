/*
 * Image loading through Glide: into a view with an optional placeholder (0 or -1 for none), with
 * rounded corners (optionally bypassing the caches, for a picture just replaced under the same
 * url), or as a bitmap handed to a listener.
 */
package com.almefen.pipiyuewan.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class ImageUtil {

    public interface LoadBitmapListener {
        void onResourceReady(String url, Bitmap bitmap);

        void onResourceException(String url, String err);
    }

    private static RequestOptions placeholder(int placeholderResId) {
        RequestOptions options = new RequestOptions();
        if (placeholderResId > 0) {
            options = options.placeholder(placeholderResId).error(placeholderResId);
        }
        return options;
    }

    /** model: a url text, a Uri or a File; nothing happens without a context or view. */
    public static void loadImage(Context context, Object model, int placeholderResId, ImageView view) {
        if (context == null || view == null) {
            return;
        }
        Glide.with(context).load(model).apply(placeholder(placeholderResId)).into(view);
    }

    public static void loadImageWithRoundedCorners(Context context, String url, int placeholderResId,
                                                   ImageView view, boolean skipCache) {
        if (context == null || view == null) {
            return;
        }
        RequestOptions options = placeholder(placeholderResId)
                .transform(new RoundedCorners(PixelUtil.dp2Px(context, 8)));
        if (skipCache) {
            options = options.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
        }
        Glide.with(context).load(url).apply(options).into(view);
    }

    public static void loadImageWithRoundedCornersAndNoCahce(Context context, String url, int placeholderResId, ImageView view) {
        loadImageWithRoundedCorners(context, url, placeholderResId, view, true);
    }

    public static void loadBitmapAsync(Context context, final String url, final LoadBitmapListener listener) {
        Glide.with(context).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                listener.onResourceReady(url, resource);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                listener.onResourceException(url, "load failed: " + url);
            }
        });
    }
}

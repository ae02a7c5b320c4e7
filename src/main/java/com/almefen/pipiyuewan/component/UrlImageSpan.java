package com.almefen.pipiyuewan.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Image span for a picture behind a URL (e.g. a gift icon inside a chat line): it stands as a
 * faint square of icon size until Glide has loaded the picture, then draws the picture in the same
 * square the next time its text is drawn.
 */
public class UrlImageSpan extends ImageSpan {

    private static final int ICON_SIZE_DP = 20;

    private Drawable loaded;

    public UrlImageSpan(Context context, String url) {
        super(placeholder(context), ImageSpan.ALIGN_BASELINE);
        final Context appContext = context.getApplicationContext();
        final int size = iconSize(context);
        Glide.with(appContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>(size, size) {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                Drawable drawable = new BitmapDrawable(appContext.getResources(), resource);
                drawable.setBounds(0, 0, size, size);
                loaded = drawable;
            }
        });
    }

    private static int iconSize(Context context) {
        return (int) (ICON_SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    private static Drawable placeholder(Context context) {
        Drawable drawable = new ColorDrawable(0x33FFFFFF);
        int size = iconSize(context);
        drawable.setBounds(0, 0, size, size);
        return drawable;
    }

    @Override
    public Drawable getDrawable() {
        return loaded != null ? loaded : super.getDrawable();
    }

    /** Draws the current drawable (the span's own cache would keep the placeholder). */
    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
                     int bottom, Paint paint) {
        Drawable drawable = getDrawable();
        canvas.save();
        canvas.translate(x, y - drawable.getBounds().bottom);
        drawable.draw(canvas);
        canvas.restore();
    }
}

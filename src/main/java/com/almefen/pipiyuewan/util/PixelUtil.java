/*
 * Converts dp to whole pixels (rounded) for a context's display density.
 */
package com.almefen.pipiyuewan.util;

import android.content.Context;

public class PixelUtil {

    public static int dp2Px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return Math.round(dp * density);
    }

    public static int dp2Px(Context context, int dp) {
        return dp2Px(context, (float) dp);
    }
}

/*
 * Converts density-independent pixels to pixels for a context's display.
 */
package com.almefen.pipiyuewan.util;

import android.content.Context;
import android.util.TypedValue;

public class DimensionUtil {

    public static float dpToPx(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}

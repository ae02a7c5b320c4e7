/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.emoticon): emoji rendering in message texts.
 * The platform font draws emoji characters itself, so ensure() has nothing to replace and hands
 * the text back as it is.
 */
package io.rong.imkit.emoticon;

import android.text.Spannable;

public class AndroidEmoji {
    public static CharSequence ensure(Spannable spannable) {
        return spannable;
    }
}

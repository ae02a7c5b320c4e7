/*
 * Stand-in for the picture selector of com.luck.picture.lib, whose served build needs androidx.
 * obtainMultipleResult reads the files picked in a picker's result Intent, the way Android's
 * pickers hand them back: several in its ClipData, one in its data uri.
 */
package com.luck.picture.lib;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelector {

    /** @return the picked files, in order; empty when the result holds none */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> picked = new ArrayList<>();
        if (data == null) {
            return picked;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                Uri uri = clip.getItemAt(i).getUri();
                if (uri != null) {
                    picked.add(new LocalMedia(uri.toString()));
                }
            }
        }
        if (picked.isEmpty() && data.getData() != null) {
            picked.add(new LocalMedia(data.getData().toString()));
        }
        return picked;
    }
}

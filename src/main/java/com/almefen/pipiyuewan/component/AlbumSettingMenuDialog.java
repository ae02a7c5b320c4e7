package com.almefen.pipiyuewan.component;

import android.content.Context;

import com.almefen.pipiyuewan.R;

/**
 * Bottom menu for a picture of the user's album: "設為頭像" (confirm) and "刪除" (middle), and
 * cancel.
 */
public class AlbumSettingMenuDialog extends BottomMenuDialog {

    public AlbumSettingMenuDialog(Context context) {
        super(context, context.getString(R.string.widget_menu_set_avatar), context.getString(R.string.widget_menu_delete));
    }
}

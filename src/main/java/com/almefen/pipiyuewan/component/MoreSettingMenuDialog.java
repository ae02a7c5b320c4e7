/*
 * Shows a bottom menu of profile actions whose blacklist and friend labels are chosen once from
 * the two constructor flags. In onCreate, one shared click handler is attached to all five rows.
 * It dismisses first, then routes by view id to the matching ItemClickListener method. The cancel
 * id matches no branch, so cancel only closes the menu, as every row does when no listener is set.
 */
package com.almefen.pipiyuewan.component;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

/**
 * Bottom menu of actions on another user's profile: send a gift, report, add to or remove from the
 * blacklist, add or delete as friend (the last two read as the current state says), and cancel.
 * A tap closes the menu and tells the ItemClickListener which item it was.
 */
public class MoreSettingMenuDialog extends Dialog {

    /**
     * The callbacks carry no state, so the caller must remember whether the user was a friend or
     * blacklisted to know which way the friend and blacklist taps go.
     */
    public interface ItemClickListener {
        void onGiftClick();

        void onReportClick();

        void onBlacklistClick();

        void onFriendClick();
    }

    /**
     * Both flags are read only when the labels are set in onCreate; to show a changed state, the
     * caller builds a new dialog.
     */
    private final boolean isFriend;
    private final boolean isBlacklisted;
    private ItemClickListener itemClickListener;

    public MoreSettingMenuDialog(Context context, boolean isFriend, boolean isBlacklisted) {
        super(context, R.style.WidgetBottomDialog);
        this.isFriend = isFriend;
        this.isBlacklisted = isBlacklisted;
    }

    public void setItemClickListener(ItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_more_setting_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        ((TextView) findViewById(R.id.widget_menu_blacklist)).setText(
                isBlacklisted ? R.string.widget_menu_blacklist_remove : R.string.widget_menu_blacklist_add);
        ((TextView) findViewById(R.id.widget_menu_friend)).setText(
                isFriend ? R.string.widget_menu_friend_delete : R.string.widget_menu_friend_add);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (itemClickListener == null) {
                    return;
                }
                int id = v.getId();
                if (id == R.id.widget_menu_gift) {
                    itemClickListener.onGiftClick();
                } else if (id == R.id.widget_menu_report) {
                    itemClickListener.onReportClick();
                } else if (id == R.id.widget_menu_blacklist) {
                    itemClickListener.onBlacklistClick();
                } else if (id == R.id.widget_menu_friend) {
                    itemClickListener.onFriendClick();
                }
            }
        };
        findViewById(R.id.widget_menu_gift).setOnClickListener(click);
        findViewById(R.id.widget_menu_report).setOnClickListener(click);
        findViewById(R.id.widget_menu_blacklist).setOnClickListener(click);
        findViewById(R.id.widget_menu_friend).setOnClickListener(click);
        findViewById(R.id.widget_menu_cancel).setOnClickListener(click);
    }
}

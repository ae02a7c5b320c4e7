/*
 * Builds a bottom-sheet menu with two labelled rows and a cancel row, all wired in onCreate;
 * subclasses pass their own row texts through the protected constructor. A listener may be set
 * before or after the menu is shown, since each click handler reads the field at tap time. A null
 * listener leaves its row as a plain close button.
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
 * Menu sliding up from the bottom of the screen with two choices and a cancel row: by default
 * "從相冊選擇" (confirm) and "拍照" (middle), for picking a picture. A tap on a choice closes the
 * menu and runs that choice's listener; cancel only closes it.
 */
public class BottomMenuDialog extends Dialog {

    private final String confirmText;
    private final String middleText;
    private View.OnClickListener confirmListener;
    private View.OnClickListener middleListener;

    public BottomMenuDialog(Context context) {
        this(context, context.getString(R.string.widget_menu_album), context.getString(R.string.widget_menu_camera));
    }

    /**
     * Protected so only subclasses such as AlbumSettingMenuDialog can swap the two labels; both
     * texts are final once the dialog is built.
     */
    protected BottomMenuDialog(Context context, String confirmText, String middleText) {
        super(context, R.style.WidgetBottomDialog);
        this.confirmText = confirmText;
        this.middleText = middleText;
    }

    public void setConfirmListener(View.OnClickListener listener) {
        this.confirmListener = listener;
    }

    public void setMiddleListener(View.OnClickListener listener) {
        this.middleListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_bottom_menu_dialog);
        // Anchors the window to the bottom edge at full width and content height; getWindow is
        // nullable, hence the check.
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        setCanceledOnTouchOutside(true);
        TextView confirm = findViewById(R.id.widget_menu_confirm);
        confirm.setText(confirmText);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss runs before the listener, so whatever the listener opens, such as the
                // camera or another dialog, starts while this menu is already closing.
                dismiss();
                if (confirmListener != null) {
                    confirmListener.onClick(v);
                }
            }
        });
        TextView middle = findViewById(R.id.widget_menu_middle);
        middle.setText(middleText);
        middle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (middleListener != null) {
                    middleListener.onClick(v);
                }
            }
        });
        findViewById(R.id.widget_menu_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}

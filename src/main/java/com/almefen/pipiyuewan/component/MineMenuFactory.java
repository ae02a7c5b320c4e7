/*
 * Builds menu rows from the item_mine_menu layout, each filled with a title and, depending on the
 * overload, an icon, text color, description or right arrow. The six newInstance overloads differ
 * mainly in what a tap does: three start a given activity class, two run a caller's click
 * listener, and one shows a caller's AlertDialog and may raise the soft keyboard. Each call
 * inflates a new row, which the caller adds to its own parent.
 */
package com.almefen.pipiyuewan.component;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.ColorInt;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.core.room.YoungModeCore;
import com.almefen.pipiyuewan.util.InputUtil;

public class MineMenuFactory {

    public static View newInstance(final Context context, LayoutInflater inflater, int icon, String text, final Class activity){
        // Inflating with a null parent ignores the layout params set on the row's root in XML. The
        // overloads that pass a throwaway LinearLayout with attach set to false keep those params
        // without attaching the row.
        View menuView = inflater.inflate(R.layout.item_mine_menu, null);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,activity);
                // Only this overload adds the isYoungMode extra, set to the opposite of what
                // YoungModeCore.isYoungerModel returns at tap time.
                intent.putExtra("isYoungMode", !YoungModeCore.INSTANCE.isYoungerModel());
                context.startActivity(intent);
            }
        });
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setText(text);
        ((ImageView)menuView.findViewById(R.id.mine_item_image)).setImageResource(icon);
        return menuView;
    }

    /**
     * Works like the first overload but applies a text color and puts no extra on the intent.
     */
    public static View newInstance(final Context context,LayoutInflater inflater,int icon, String text, @ColorInt int textColor,final Class activity){
        View menuView = inflater.inflate(R.layout.item_mine_menu, null);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,activity);
                context.startActivity(intent);
            }
        });
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setText(text);
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setTextColor(textColor);
        ((ImageView)menuView.findViewById(R.id.mine_item_image)).setImageResource(icon);
        return menuView;
    }

    public static View newInstance(final Context context,LayoutInflater inflater,int icon, String text, final Class activity, boolean hasMenuIcon, int color){
        View menuView = inflater.inflate(R.layout.item_mine_menu, new LinearLayout(context),false);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context,activity);
                context.startActivity(intent);
            }
        });
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setText(text);
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setTextColor(color);
        ((ImageView)menuView.findViewById(R.id.mine_item_image)).setImageResource(icon);
        // The arrow is always shown here. When hasMenuIcon is false the icon is set to GONE, so it
        // takes no space.
        menuView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        if(!hasMenuIcon){
            menuView.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        }
        return menuView;
    }

    /**
     * A tap runs the given listener; the icon view is hidden and the arrow is shown.
     */
    public static View newInstance(final Context context,LayoutInflater inflater,int icon,  String text,String describe, final View.OnClickListener listener){
        View menuView = inflater.inflate(R.layout.item_mine_menu, new LinearLayout(context),false);
        menuView.setOnClickListener(listener);
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setText(text);
        // A null describe leaves the description text as the layout has it.
        if(describe != null ){
            ((TextView)menuView.findViewById(R.id.mine_item_desc)).setText(describe);
        }
        menuView.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        menuView.findViewById(R.id.right_arrow).setVisibility(View.VISIBLE);
        return menuView;
    }

    /**
     * Works like the previous overload but adds a text color. The arrow is hidden only when
     * hasArrow is false, and otherwise stays as the layout sets it.
     */
    public static View newInstance(final Context context,LayoutInflater inflater,int icon,  String text,String describe, final View.OnClickListener listener,boolean hasArrow,int color){
        View menuView = inflater.inflate(R.layout.item_mine_menu, new LinearLayout(context),false);
        menuView.setOnClickListener(listener);
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setText(text);
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setTextColor(color);
        if(describe != null ){
            ((TextView)menuView.findViewById(R.id.mine_item_desc)).setText(describe);
        }
        menuView.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        if(!hasArrow){
            menuView.findViewById(R.id.right_arrow).setVisibility(View.GONE);
        }
        return menuView;
    }

    /**
     * The same dialog instance is shown on every tap of this row, and the icon view is hidden.
     */
    public static View newInstance(final Context context,LayoutInflater inflater,int icon, String text, final AlertDialog dialog, final boolean showInput){
        View menuView = inflater.inflate(R.layout.item_mine_menu, null);
        menuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
                // When showInput is true, the soft keyboard is requested right after the dialog is
                // shown.
                if(showInput){
                    InputUtil.showInput(context);
                }
            }
        });
        ((TextView)menuView.findViewById(R.id.mine_item_text)).setText(text);
        menuView.findViewById(R.id.mine_item_image).setVisibility(View.GONE);
        return menuView;
    }
}

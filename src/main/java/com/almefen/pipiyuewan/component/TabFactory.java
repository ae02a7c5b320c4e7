package com.almefen.pipiyuewan.component;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

/**
 * Builds one tab of a tab bar: an icon above a short text, running the listener when tapped. It is
 * inflated against the bar without being added, so the caller adds it with its own layout params;
 * a selected tab shows its text in the highlight colour.
 */
public class TabFactory {

    public static View newInstance(Context context, ViewGroup parent, int icon, String text,
                                   View.OnClickListener listener) {
        View tabView = LayoutInflater.from(context).inflate(R.layout.widget_tab_item, parent, false);
        ((ImageView) tabView.findViewById(R.id.widget_tab_icon)).setImageResource(icon);
        ((TextView) tabView.findViewById(R.id.widget_tab_text)).setText(text);
        tabView.setOnClickListener(listener);
        return tabView;
    }
}

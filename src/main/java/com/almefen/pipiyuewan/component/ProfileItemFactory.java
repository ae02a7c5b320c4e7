package com.almefen.pipiyuewan.component;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

/**
 * Builds one row of the profile edit page: a label on the left and the value (R.id.info_value) on
 * the right, followed by an arrow. A tap on the row runs the listener with the row itself, so the
 * listener can find and update the value; a read-only row has no arrow and no listener.
 */
public class ProfileItemFactory {

    public static View newInstance(LayoutInflater inflater, String label, String value, boolean readOnly,
                                   View.OnClickListener listener) {
        View itemView = inflater.inflate(R.layout.widget_profile_item, null);
        ((TextView) itemView.findViewById(R.id.info_label)).setText(label);
        ((TextView) itemView.findViewById(R.id.info_value)).setText(value);
        itemView.findViewById(R.id.info_arrow).setVisibility(readOnly ? View.GONE : View.VISIBLE);
        if (!readOnly && listener != null) {
            itemView.setOnClickListener(listener);
        }
        return itemView;
    }
}

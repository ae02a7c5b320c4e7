/*
 * Stand-in for the RongCloud IM SDK (io.rong.imkit.widget): a dialog listing choices of which one
 * can be ticked.
 */
package io.rong.imkit.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.List;

public class SingleChoiceDialog extends Dialog {
    public SingleChoiceDialog(Context context, List<String> choices) {
        super(context);
        ListView listView = new ListView(context);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, choices));
        setContentView(listView);
    }
}

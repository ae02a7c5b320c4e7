/*
 * Stands on a home tab whose real fragment is not in the build yet: a plain page showing the
 * tab's name. HomeActivity.newTabFragment swaps in the real fragment in one line when its issue
 * brings it in.
 */
package com.almefen.pipiyuewan.fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.pipiyuewan.R;

public class HomeTabPlaceholderFragment extends UmengBaseFragment {
    private static final String KEY_TITLE = "title";

    public static HomeTabPlaceholderFragment newInstance(String title) {
        HomeTabPlaceholderFragment fragment = new HomeTabPlaceholderFragment();
        Bundle args = new Bundle();
        args.putString(KEY_TITLE, title);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(R.color.home_text_gray));
        text.setText(getArguments() == null ? "" : getArguments().getString(KEY_TITLE));
        return text;
    }
}

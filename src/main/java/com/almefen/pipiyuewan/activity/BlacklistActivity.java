/*
 * Shows the blacklist screen, which only sets its layout and styles a toolbar with a white title
 * and a back icon.
 */
package com.almefen.pipiyuewan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import com.almefen.pipiyuewan.R;

public class BlacklistActivity extends UmengBaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blacklist);

        // The toolbar id comes from the picture library's R class, so the activity_blacklist
        // layout must contain a view with that id.
        Toolbar toolbar = (Toolbar) findViewById(com.luck.picture.lib.R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.blacklist));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);

    }
}

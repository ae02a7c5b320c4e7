/*
 * Builds the security center screen on the shared settings layout. It sets up the toolbar with a
 * back arrow, then adds one menu wrapper holding a single real-name entry row that opens
 * NewIDCertificationActivity.
 */
package com.almefen.pipiyuewan.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.component.MineMenuFactory;

public class SecurityCenterActivity extends UmengBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        Toolbar toolbar = findViewById(com.luck.picture.lib.R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("安全中心");
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        LayoutInflater inflater = getLayoutInflater();
        // setting_root is the container in activity_setting that receives the generated menu.
        ViewGroup root = findViewById(R.id.setting_root);
        // Inflated against root without attaching, so root's layout params apply, and then added
        // explicitly on the next line.
        ViewGroup group = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, root, false);
        root.addView(group);
        group.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.mobile, "實名認證入口", NewIDCertificationActivity.class, false, getResources().getColor(R.color.setting_item_text_color)));
    }

}

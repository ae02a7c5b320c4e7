/*
 * Builds a cache settings screen with two menu rows, one for general caches and one for downloaded
 * music. On create it measures each group's folder sizes and shows the formatted total as the
 * row's description. Tapping a row deletes that group's files, then blanks the description and
 * shows a toast. The click handlers reuse the folder paths captured as final locals in onCreate,
 * so the measured and cleared folders are the same ones.
 */
package com.almefen.pipiyuewan.activity;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.component.MineMenuFactory;
import com.almefen.pipiyuewan.util.DataCleanUtil;

import java.io.File;

public class CacheManagerActivity extends UmengBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);


        Toolbar toolbar = (Toolbar)findViewById(com.luck.picture.lib.R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("緩存管理");
        toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
        toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
        getSupportActionBar().setHomeButtonEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        LayoutInflater inflater = getLayoutInflater();
        // Both menu rows are added to a wrapper inflated into setting_root, so activity_setting
        // must provide a ViewGroup with that id.
        ViewGroup containerView = (ViewGroup) findViewById(R.id.setting_root);

        ViewGroup mineMenuWrapper = (ViewGroup) inflater.inflate(R.layout.view_mine_menu_wrapper, containerView, false);
        containerView.addView(mineMenuWrapper);

        // Music files sit in a "vactor" subfolder of the external music directory. This path
        // string is used both to size the folder and to delete it later.
        final String musicPath = getExternalFilesDir(Environment.DIRECTORY_MUSIC).getAbsolutePath() + "/vactor";
        final File mDownPath = getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        final File externalCacheDir = getExternalCacheDir();
        final File tnetCache = getExternalFilesDir("tnetlogs");

        File musicFile = new File(musicPath);

        // size1 sums three folders: downloads, the external cache dir and "tnetlogs". size2 covers
        // only the music folder.
        long size1 = 0;
        long size2 = 0;
        // If any getFolderSize call throws, the later additions are skipped, so size1 keeps only
        // the partial total reached so far.
        try {
            size1 = DataCleanUtil.getFolderSize(mDownPath);
            size1+=DataCleanUtil.getFolderSize(externalCacheDir);
            size1+=DataCleanUtil.getFolderSize(tnetCache);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This size is measured in its own try block, so a failure in the general folders does not
        // zero the music size, and the reverse holds too.
        try {
            size2 = DataCleanUtil.getFolderSize(musicFile);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String str1 = DataCleanUtil.getFormatSize(size1);
        String str2 = DataCleanUtil.getFormatSize(size2);

        mineMenuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.update, "清除緩存", str1, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The cleanup below runs on the UI thread, so the dialog is shown and dismissed
                // within this one click handler.
                ProgressDialog progressDialog = ProgressDialog.show(CacheManagerActivity.this, "",getString(R.string.common_submit_data_tips), true);

                // The three folders measured for size1 are cleared here. Downloads and tnetlogs go
                // through deleteFolderFile, and the external cache dir goes through
                // cleanExternalCache.
                DataCleanUtil.deleteFolderFile(mDownPath.getPath(), false);
                DataCleanUtil.deleteFolderFile(tnetCache.getPath(), false);

                DataCleanUtil.cleanExternalCache(CacheManagerActivity.this);

                progressDialog.dismiss();

                ((TextView) view.findViewById(R.id.mine_item_desc)).setText("");

                Toast.makeText(CacheManagerActivity.this, getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show();
            }
        }, false, getResources().getColor(R.color.setting_item_text_color)));


        mineMenuWrapper.addView(MineMenuFactory.newInstance(this, inflater, R.mipmap.update, "清除音樂緩存", str2, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ProgressDialog progressDialog = ProgressDialog.show(CacheManagerActivity.this, "",getString(R.string.common_submit_data_tips), true);

                // Only the vactor music folder is cleared. The general cache folders are left
                // alone.
                DataCleanUtil.deleteFolderFile(musicPath, false);

                progressDialog.dismiss();

                ((TextView) view.findViewById(R.id.mine_item_desc)).setText("");
                Toast.makeText(CacheManagerActivity.this, getString(R.string.cache_cleared), Toast.LENGTH_SHORT).show();
            }
        }, false, getResources().getColor(R.color.setting_item_text_color)));
    }
}

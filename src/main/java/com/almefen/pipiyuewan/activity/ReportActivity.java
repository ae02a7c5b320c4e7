/*
 * Screen for reporting a user or a voice room. The user picks one of six categories, may type a
 * note and a phone number, and can add photos, which are uploaded first; then everything is sent as
 * one query string to AuthService.report. The static helpers store the target id and target kind in static fields
 * before starting the screen, and report() reads them later, so the most recent helper call
 * decides what gets reported. Category taps go through onClick and select, which keep the
 * highlighted label and the type field in step.
 */
package com.almefen.pipiyuewan.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.almefen.pipiyuewan.R;
import com.almefen.pipiyuewan.remote.AuthService;
import com.almefen.pipiyuewan.remote.RestRequestCallback;
import com.almefen.pipiyuewan.remote.UserService;
import com.almefen.pipiyuewan.util.CommonUtils;
import com.almefen.pipiyuewan.util.PhotoUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReportActivity extends UmengBaseActivity implements View.OnClickListener, PhotoUtils.OnPhotoResultListener {

	@BindView(R.id.type1)
	public TextView type1;
	@BindView(R.id.type2)
	public TextView type2;
	@BindView(R.id.type3)
	public TextView type3;
	@BindView(R.id.type4)
	public TextView type4;
	@BindView(R.id.type5)
	public TextView type5;
	@BindView(R.id.type6)
	public TextView type6;
	@BindView(R.id.bezhu)
	public TextView bezhu;
	@BindView(R.id.phone_tv)
	public TextView phoneTv;
	@BindView(R.id.gridLayout)
	public ViewGroup gridLayout;
	/**
	 * Static, so every instance shares it; reportUser or reportVoiceRoom sets it just before
	 * launch, and report() reads it.
	 */
	public static long  targetId;
	/**
	 * Sent as targetType: 2 for a user, 5 for a voice room. It keeps whatever the last helper set,
	 * or 1 if neither has run in this process.
	 */
	public static long reportType = 1;
	/**
	 * Selected category, 1 to 6, matching type1 to type6; it starts at 1 to agree with
	 * select(type1) in onCreate.
	 */
	int type=1;

	public static String reportParam = "report/submit?type=%d&targetType=%d&target=%s&desc=%s&imgs=%s&mobile=%s&qq=%s&happenTime=%s";
	
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_layout);
		Toolbar toolbar = findViewById(com.luck.picture.lib.R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle("舉報內容");
		toolbar.setNavigationIcon(R.drawable.icon_voice_room_back);
		toolbar.setTitleTextColor(Color.parseColor("#FFFFFF"));
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		ButterKnife.bind(this);
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		type3.setOnClickListener(this);
		type4.setOnClickListener(this);
		type5.setOnClickListener(this);
		type6.setOnClickListener(this);
		select(type1);
		photoUtils = new PhotoUtils(this);
	}
	
	/**
	 * 舉報個人
	 * @param activity
	 * @param targetId
	 */
    public static void reportUser(Activity activity,long targetId) {
    	reportType = 2;
    	ReportActivity.targetId = targetId;
    	Intent intent = new Intent(activity,ReportActivity.class);
    	activity.startActivity(intent);
    }
    
    /**
     * 舉報房間
     * @param activity
     * @param targetId
     */
    public static void reportVoiceRoom(Activity activity,long targetId) {
    	reportType = 5;
    	ReportActivity.targetId = targetId;
    	Intent intent = new Intent(activity,ReportActivity.class);
    	activity.startActivity(intent);
    }

	private PhotoUtils photoUtils;

	@OnClick(R.id.addAlbumClick)
	void addAlbumClick() {
		photoUtils.selectPicture(this);
	}
	
	/** Picked pictures, uploaded one after another on commit; their URLs go comma-joined into imgs. */
	private final List<Uri> imgs = new ArrayList<>();
	private String imgList = "";

	@OnClick(R.id.commit)
	void report(){
		showLoadingProcess();
		imgList = "";
		uploadImg(0);
	}

	private void uploadImg(final int index) {
		if (index >= imgs.size()) {
			send();
			return;
		}
		UserService.uploadPicture(imgs.get(index), new RestRequestCallback() {
			@Override
			public void onFailure(IOException exception) {
				hideLoadingProcess();
				Toast.makeText(ReportActivity.this, "舉報失敗", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(JSONObject response) {
				if (response.getIntValue("code") != 200) {
					hideLoadingProcess();
					Toast.makeText(ReportActivity.this, response.getString("desc"), Toast.LENGTH_SHORT).show();
					return;
				}
				imgList += (imgList.isEmpty() ? "" : ",") + response.getJSONObject("data").getString("url");
				uploadImg(index + 1);
			}
		});
	}

	private void send(){
		// Fills the template in order with category, target kind, target id, note, imgs (the
		// uploaded pictures' URLs), phone, qq and happenTime, giving qq and happenTime empty
		// strings. For example, room 88 with category 3, no picture and phone 123 gives
		// type=3&targetType=5&target=88&desc=...&imgs=&mobile=123&qq=&happenTime=.
		String param = String.format(reportParam, type,reportType,targetId,Uri.encode(bezhu.getText().toString()),imgList,phoneTv.getText(),"","");
		Log.i("report","param = "+param);
		AuthService.report(param, new RestRequestCallback() {
			@Override
			public void onFailure(IOException exception) {
				hideLoadingProcess();
				Log.i("bgl", "exception:" + exception.getMessage());
				Toast.makeText(ReportActivity.this, "舉報失敗", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(JSONObject response) {
				hideLoadingProcess();
				Log.i("bgl", "response:" + response.toJSONString());
				// Code 200 shows a toast and closes the screen; any other code keeps it open and
				// shows the server's desc text.
				if (response.getIntValue("code") == 200) {
					Toast.makeText(ReportActivity.this, "舉報成功，我們將很快處理", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					String desc = response.getString("desc");
					Toast.makeText(ReportActivity.this, desc, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.type1){
			select(type1);
			type = 1;
		}
		if(v.getId() == R.id.type2){
			select(type2);
			type = 2;
		}
		if(v.getId() == R.id.type3){
			select(type3);
			type = 3;
		}
		if(v.getId() == R.id.type4){
			select(type4);
			type = 4;
		}
		if(v.getId() == R.id.type5){
			select(type5);
			type = 5;
		}
		if(v.getId() == R.id.type6){
			select(type6);
			type = 6;
		}
	}

	/**
	 * Resets all six labels to white before colouring the chosen one, so only one label is
	 * highlighted at a time.
	 */
	private void select(TextView textView){
		type1.setTextColor(Color.WHITE);
		type2.setTextColor(Color.WHITE);
		type3.setTextColor(Color.WHITE);
		type4.setTextColor(Color.WHITE);
		type5.setTextColor(Color.WHITE);
		type6.setTextColor(Color.WHITE);

		textView.setTextColor(Color.parseColor("#9D1FCF"));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 4 is handed to photoUtils; other results stop here.
		if (requestCode == PhotoUtils.REQUEST_SELECT_PICTURE) {
			photoUtils.onActivityResult(this, requestCode, resultCode, data, 500);
		}
	}

	@Override
	public void onPhotoCancel() {

	}

	@Override
	public void onPhotoResult(Uri uri) {
		addGridItem(uri);
	}

	// ====== grid item ========
	public void addGridItem(Uri uri) {
		// The new preview goes in at index 0, so the newest photo comes first. When the insert
		// brings the child count to 4, the last child is removed, so the container holds at most 3
		// children after this call. With 3 children present, a fourth insert pushes out the one at
		// the end.
		View itemview = createItemView();
		ImageView imageView = itemview.findViewById(R.id.item_image);
		Glide.with(this).load(uri).into(imageView);
		gridLayout.addView(itemview, 0);
		if (gridLayout.getChildCount() == 4) {
			gridLayout.removeViewAt(gridLayout.getChildCount() - 1);
		}
		imgs.add(uri);
	}

	private View createItemView() {
		// Inflated without a parent, so the 100dp square size and the 8dp right margin are set
		// here explicitly.
		View view = getLayoutInflater().inflate(R.layout.photo_item, null);
		ImageView itemImage = view.findViewById(R.id.item_image);
		int size = (int) CommonUtils.dpToPixel(100, this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
		itemImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
		params.setMargins(0, 0, (int) CommonUtils.dpToPixel(8, this), 0);
		view.setLayoutParams(params);
		return view;
	}
}

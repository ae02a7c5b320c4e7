/*
 * Base activity the other screens extend. It reports start, resume and pause to Umeng, draws the
 * layout under a black status bar, and stays registered with EventBus for the activity's life. It
 * also offers shared helpers for a loading dialog, a confirm dialog and RxJava disposables.
 * Subclasses call the helpers and override onOkBtnClick, while onDestroy ends the EventBus
 * registration and disposes every tracked disposable.
 */
package com.almefen.pipiyuewan.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.almefen.pipiyuewan.app.VactorApplication;
import com.almefen.pipiyuewan.event.Event;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

@SuppressLint("Registered")
public class UmengBaseActivity extends AppCompatActivity{
	ProgressDialog process;
	AlertDialog mAlertDialog;
	/**
	 * Built once per instance from the application's base stat map when the activity object is
	 * created.
	 */
	protected Map<String, String> statMap = VactorApplication.getInstance().createBaseStatMap();
	protected List<Disposable> mDisposableList = new ArrayList<>();
	protected boolean isResume = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PushAgent.getInstance(this).onAppStart();
		//佈局延伸到狀態欄下，狀態欄設為黑色
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
			getWindow().setStatusBarColor(Color.BLACK);
		}
		// Runs before subclasses call setContentView and setSupportActionBar, so these settings
		// reach only an action bar supplied by the theme; the subclasses set their own flags
		// afterwards.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setHomeButtonEnabled(true);
			actionBar.setDisplayShowHomeEnabled(true);
			actionBar.setDisplayUseLogoEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		// EventBus refuses to register a class without @Subscribe methods, and noEvent provides
		// one for every subclass.
		EventBus.getDefault().register(this);
	}
	@Subscribe
	public void noEvent(Event forceEvent) {

	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		// Skips null entries and ones already disposed, so adding the same disposable twice is
		// harmless.
		for (Disposable disposable : mDisposableList) {
			if (disposable != null && !disposable.isDisposed()) {
				disposable.dispose();
			}
		}
	}
	public void showLoadingProcess() {
		// ProgressDialog.show already displays the dialog; the field keeps the latest one so that
		// hideLoadingProcess can dismiss it.
		process = ProgressDialog.show(this, "", "正在上傳，請稍候", true);
		process.show();
	}
	
	public void showLoadingProcess(String msg){
		process = ProgressDialog.show(this, "", msg, true);
		process.getWindow().setDimAmount(0.0f);
		process.show();
	}

	public void hideLoadingProcess() {
		if(process != null) {
			process.dismiss();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		isResume = true;
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		isResume = false;
	}

	@Override
	public boolean onSupportNavigateUp() {
		finish();
		return super.onSupportNavigateUp();
	}

	public void showDialog(String text) {
		mAlertDialog = new AlertDialog.Builder(this)
				.setTitle("提示").setMessage(text)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						hideDialog();
					}
				})
				.setPositiveButton("確定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Hands the positive button to onOkBtnClick, which does nothing unless a
						// subclass overrides it; the dialog closes by itself after either button.
						onOkBtnClick();
					}
				})
				.create();
		mAlertDialog.show();
	}

	public void hideDialog() {
		if (mAlertDialog != null) {
			mAlertDialog.dismiss();
		}
	}

	public void onOkBtnClick() {

	}

	public void addDisposable(Disposable disposable) {
		mDisposableList.add(disposable);
	}
}

/*
 * Shows a splash ad before opening the main game activity. onCreate styles the skip button, then
 * starts the ad library's splash in the container only when a network is available. With no
 * network, a failure to start, an ad error, or dismissal of the ad, jumpAct opens XcXxlActivity
 * and finishes this one. The other ad callbacks only log.
 */
package com.lanrodex.xcxxl.jw2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.finder.ij.h.ADError;
import com.finder.ij.h.ADShow;
import com.finder.ij.h.ADSplashListener;

/**
 * The ADSplashListener callbacks decide when the main activity is opened.
 */
public class SplashActivity extends Activity implements ADSplashListener {
	private FrameLayout container;// 广告容器
	private TextView skipView;// 跳过按钮
	private ADShow.ADSplash adSplash;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash2);
		container = this.findViewById(R.id.image);
		skipView = this.findViewById(R.id.skipView);
		// setBackground exists only from API 16; older devices use setBackgroundDrawable instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			//设置跳过按钮的背景区域
			skipView.setBackground(getDrawable());
		} else {
			skipView.setBackgroundDrawable(getDrawable());
		}

		// 无网络判定拦截
		if (checkNet()) {

			try {
				adSplash = ADShow.getInstance().addSplash(this,container, skipView, 0,this);
			} catch (Exception e) {
				Log.d("cocos2d-x debug info", "SplashActivity--catch");
				e.printStackTrace();
				jumpAct();
			}
		} else {
			jumpAct();
		}

	}

	// 无网络判定
	public boolean checkNet() {
		ConnectivityManager connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		// No connectivity service is treated as offline.
		if (connectivity == null) {
			return false;
		}
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network.
		return info != null && info.isAvailable();
	}

	
	
	// 绘制静态形状 ：半径为45的圆角矩形背景
	private GradientDrawable getDrawable() {
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		// ARGB color with alpha 0x80, which is about half-transparent black.
		gd.setColor(Color.parseColor("#80000000"));
		gd.setCornerRadius(dp2px(45));// 半径
		return gd;
	}

	// dp转px
	private int dp2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 45 dp at density
		// 1.5 gives 67.5 + 0.5 = 68.
		return (int) (dpValue * scale + 0.5f);
	}

	@Override
	public void onError(ADError error) {
		Log.d("cocos2d-x debug info", "SplashActivity--onError:"+error.getErrorMsg());
		// A failed ad still lets the user into the game.
		jumpAct();
	}

	@Override
	public void onSuccess() {	
		Log.d("cocos2d-x debug info", "SplashActivity--onSuccess");
	}

	@Override
	public void onDismissed() {
		Log.d("cocos2d-x debug info", "SplashActivity--onDismissed");
		// The end of the ad, whether skipped or timed out, moves on to the game.
		jumpAct();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Log.d("cocos2d-x debug info", "SplashActivity--onTick");
	}

	@Override
	public void onClicked() {
		Log.d("cocos2d-x debug info", "SplashActivity--onClicked");
		Log.d("SplashActivity", "ad clicked 22");
	}

	public void jumpAct() {
		Intent intent = new Intent(this, XcXxlActivity.class);
		startActivity(intent);
		// Finishing removes the splash from the back stack, so Back does not return to it.
		finish();
	}

}

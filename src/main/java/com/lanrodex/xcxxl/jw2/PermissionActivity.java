/*
 * Shows a one-time consent screen with terms and privacy links before the game. Accepting stores
 * isshowed, requests runtime permissions through PermissionHelper where needed, and calls
 * showSplashActivity, which starts the analytics init task and opens the next activity. Link taps
 * open pages in a WebView laid over the window by ShowWebPage, and onKeyDown steps back through or
 * removes it.
 */
package com.lanrodex.xcxxl.jw2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

public class PermissionActivity extends Activity {
	private PermissionHelper mPermissionHelper;
	private Button surebtn, cancelbtn;
	/**
	 * The permissdata preferences file holds isshowed, set once consent is given, and strActive,
	 * read to choose the next screen.
	 */
	private SharedPreferences sharedPreferences;
	private SharedPreferences.Editor editor;
	public final String CHANNEL = "xiaomi";
	private PermissionActivity _activity;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_permission);
		_activity = this;
		sharedPreferences = getSharedPreferences("permissdata", Context.MODE_PRIVATE);
		editor = sharedPreferences.edit();
		// On later launches the consent flag is already true, so the next screen is started right
		// away and this activity finishes.
		boolean isshowed = sharedPreferences.getBoolean("isshowed", false);
		if (isshowed) {
			showSplashActivity();
		}

		TextView textviewTip = findViewById(R.id.contentTextTitle);
		textviewTip.setText(getString(R.string.tips_content_0));

		SpannableString useagreement = new SpannableString(getString(R.string.tips_content_6));
		// With SPAN_EXCLUSIVE_EXCLUSIVE, text appended after the span is not clickable; the whole
		// string is the link.
		useagreement.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View textview) {
				ShowWebPage(PermissionActivity.this, "https://h5.studio.example/proto/xcxxl-ios-user-agreement.html");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#78a9de"));
				ds.setUnderlineText(false);
			}
		}, 0, useagreement.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		SpannableString privacypolicy = new SpannableString(getString(R.string.tips_content_8));
		privacypolicy.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View textview) {
				ShowWebPage(PermissionActivity.this, "https://h5.studio.example/proto/xcxxl-ios-privacy.html");
			}

			@Override
			public void updateDrawState(TextPaint ds) {
				ds.setColor(Color.parseColor("#78a9de"));
				ds.setUnderlineText(false);
			}
		}, 0, privacypolicy.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		TextView contentTextView = findViewById(R.id.contentTextView);
		contentTextView.setText(getString(R.string.tips_content_1));
		contentTextView.append(getString(R.string.tips_content_2));
		contentTextView.append(getString(R.string.tips_content_3));
		contentTextView.append(getString(R.string.tips_content_4));

		TextView contentUrl = findViewById(R.id.contentUrl);
		contentUrl.setText(getString(R.string.tips_content_5));
		// The prefix text, the agreement link, the joining text and the policy link are appended
		// in order. LinkMovementMethod is what makes the ClickableSpans respond to taps.
		contentUrl.append(useagreement);
		contentUrl.append(getString(R.string.tips_content_7));
		contentUrl.append(privacypolicy);
		contentUrl.setMovementMethod(LinkMovementMethod.getInstance());

		mPermissionHelper = new PermissionHelper(this);
		// The helper calls back here after its permission requests, and fetchSplashAd then checks
		// the grant state again.
		mPermissionHelper.setOnApplyPermissionListener(new PermissionHelper.OnApplyPermissionListener() {
			@Override
			public void onAfterApplyAllPermission() {
				PermissionActivity.this.fetchSplashAd();
			}
		});

		surebtn = findViewById(R.id.sure_bn);
		cancelbtn = findViewById(R.id.cancel_bn);
		cancelbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CHANNEL is fixed to xiaomi here, so the toast always uses the game wording; only
				// huaweired would pick the app wording.
				String toast = CHANNEL.equals("huaweired") ? "您需要阅读并同意后才可以使用本应用" : "您需要阅读并同意后才可以使用本游戏";
				Toast.makeText(PermissionActivity.this._activity, toast, Toast.LENGTH_SHORT).show();
			}
		});
		surebtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Below Android 6.0 (API 23) permissions are granted at install time, so consent
				// alone is enough to continue.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					PermissionActivity.this.surebtn.setEnabled(false);
					// commit writes synchronously, so the flag is stored before this activity
					// finishes. Disabling the button keeps a second tap from starting the next
					// screen twice.
					PermissionActivity.this.editor.putBoolean("isshowed", true);
					PermissionActivity.this.editor.commit();
					PermissionActivity.this.showSplashActivity();
				} else {
					if (mPermissionHelper.isAllRequestedPermissionGranted()) {
						PermissionActivity.this.surebtn.setEnabled(false);
						PermissionActivity.this.editor.putBoolean("isshowed", true);
						PermissionActivity.this.editor.commit();
						PermissionActivity.this.showSplashActivity();
					} else {
						// Not all permissions are granted yet, so the request is started and the
						// flow resumes through the helper's listener.
						PermissionActivity.this.mPermissionHelper.applyPermissions();
					}
				}
			}
		});
	}

	public void showSplashActivity() {
		// The value defaults to "0" when the key is absent, which opens XcXxlActivity; only "1"
		// routes through SplashActivity first.
		String strActive = sharedPreferences.getString("strActive", "0");
		new MainApplication.AddStringTask().execute();
		if (strActive.equals("1")) {
			Intent intent = new Intent(this, SplashActivity.class);
			startActivity(intent);
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		} else {
			startActivity(new Intent(this, XcXxlActivity.class));
			overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
			finish();
		}
	}

	/**
	 * Makes the same decision as the accept button but is reached from the permission listener. It
	 * proceeds below API 23 or once all permissions are granted, and otherwise asks again.
	 */
	public void fetchSplashAd() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			surebtn.setEnabled(false);
			editor.putBoolean("isshowed", true);
			editor.commit();
			showSplashActivity();
		} else {
			if (mPermissionHelper.isAllRequestedPermissionGranted()) {
				surebtn.setEnabled(false);
				editor.putBoolean("isshowed", true);
				editor.commit();
				showSplashActivity();
			} else
				mPermissionHelper.applyPermissions();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		// Passes the outcome of the system permission prompts to PermissionHelper unchanged.
		mPermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		mPermissionHelper.onActivityResult(requestCode, resultCode, data);
	}




	//web
	private WebView webView;
	private FrameLayout m_layout = null;

	public void ShowWebPage(final Context context, final String webUrl) {
		// m_layout doubles as the page-open flag: while a page is shown, further link taps are
		// ignored until Back removes it.
		if (m_layout == null) {
			// The WebView is added straight onto the window's decor view, so it lies over the
			// consent layout.
			m_layout = (FrameLayout) _activity.getWindow().getDecorView();
			_activity.runOnUiThread(new Runnable() {
				@SuppressLint("JavascriptInterface")
				public void run() {
					if (webView == null) {
						webView = new WebView(_activity);
					}
					webView.loadUrl(webUrl);
					WebSettings webSettings = webView.getSettings();
					webSettings.setJavaScriptEnabled(true);
					webSettings.setDefaultTextEncodingName("UTF-8");
					webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
					webView.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageStarted(WebView view, String url, Bitmap favicon) {
							super.onPageStarted(view, url, favicon);
						}

						@Override
						public void onPageFinished(WebView view, String url) {
							super.onPageFinished(view, url);
						}

						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Every link followed inside the page loads in the same WebView, and
							// returning true stops the system from handing it to another app.
							view.loadUrl(url);
							return true;
						}
					});
					webView.setWebChromeClient(new WebChromeClient() {
						public void onProgressChanged(WebView view, int newProgress) {
							super.onProgressChanged(view, newProgress);
						}

						public void onReceivedTitle(WebView view, String title) {
							super.onReceivedTitle(view, title);
						}
					});
					FrameLayout.LayoutParams paramll = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					m_layout.addView(webView, paramll);
				}
			});
		}
	}



	//返回键事件监听
	@Override
	public boolean onKeyDown(int keyCode,
	                         KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) {
			//按的是后退键
			if (webView != null) {
				if (webView.canGoBack()){
					webView.goBack();// 返回前一个页面
				} else {
					if (m_layout != null) {
						m_layout.removeView(webView);
						webView = null;
						m_layout = null;
					}
				}
			}
			// Back is always consumed, so it never closes this consent screen, with or without an
			// open page.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}

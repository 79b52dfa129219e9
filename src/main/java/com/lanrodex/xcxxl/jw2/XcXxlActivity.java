/*
 * Runs the game's Cocos2d-x activity and acts as the native side of its script bridge. Static
 * methods called from script either post a message code to dialogHandler or do a small job
 * directly, and they send results back by running evalString on the GL thread. Interstitial,
 * banner, reward-video and native ads are built through ADShow, and their listeners share
 * readiness through static isok_ flags. bShowIAd and isShowNAD decide whether onRestart shows an
 * interstitial when the user comes back to the app. onCreate must run first, because it assigns
 * act, dialogHandler, updateUnit and the layouts that most other methods use.
 */
package com.lanrodex.xcxxl.jw2;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.finder.ij.h.ADError;
import com.finder.ij.h.ADListener;
import com.finder.ij.h.ADNativeCustomListener;
import com.finder.ij.h.ADRewardListener;
import com.finder.ij.h.ADShow;
import com.finder.ij.h.BannerPosition;
import com.lanrodex.xcxxl.BuildConfig;
import com.lanrodex.xcxxl.comm.JsToNative;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.Random;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Every field of the class is static, so ad objects, flags and views are shared through act, the
 * instance that passed the isTaskRoot check in onCreate.
 */
public class XcXxlActivity extends Cocos2dxActivity {

    public static final String TAG = "cocos2d-x debug info";
    /**
     * Assigned only by the task-root instance in onCreate; static methods use it for context,
     * system services, runOnUiThread and runOnGLThread.
     */
    public static XcXxlActivity act;
    /**
     * Created in onCreate, so every method that posts a message code needs onCreate to have run
     * first.
     */
    public static DialogHandler dialogHandler;
    /**
     * Set false by WxLogin, AddIntervalShow, AddNativeAdShow and the reward-video reward and close
     * callbacks. Set true by the interstitial's onClose and at the end of every onRestart, which
     * reads it to decide whether to show an interstitial.
     */
    public static boolean bShowIAd = true;
    /**
     * Chooses which close callback an interstitial sends: onRestart sets it true, and
     * showInterstitialAd sets it false.
     */
    public static boolean bHome = false;
    public static boolean onlytime = false;
    /**
     * Stops AddIntervalShow from starting a second interstitial while one is loading or showing;
     * the listener's onError and onClose clear it.
     */
    private static boolean isShowIAD = false;
    /**
     * True from showNativeAd until hideNativeAd; while it is true, onRestart shows no
     * interstitial.
     */
    private static boolean isShowNAD = false;
    /**
     * Whether the pending native load should become visible; createNativeAd sets it and onSuccess
     * clears it after showing.
     */
    private static boolean bShowNAD = false;
    /**
     * Each isok_ flag turns true only in its ad's onSuccess and turns false when a new ad of that
     * kind is created or on error. For the video ads it also turns false when the ad is shown or
     * closed.
     */
    private static boolean isok_Video = false;
    private static boolean isok_Interstitial = false;
    private static boolean isok_Banner = false;
    private static boolean isok_close = false;
    private static boolean isok_Native = false;
    // Set while a video that the game asked for loads, so only that load's failure reaches the game.
    private static boolean bShowVideo = false;
    /**
     * Nulled on error and on close, so the next AddIntervalShow builds a fresh interstitial.
     */
    public static ADShow.ADInterstitial iad = null;
    public static ADShow.ADBanner bv;
    private static ADShow.ADReward rewardVideoAD = null;
    private static ADShow.ADReward rewardVideoByClose = null;
    /**
     * Points at framelayout once adFramelayout runs, and is handed to addNativeCustom as the
     * native ad's parent.
     */
    public static ViewGroup nativeADContainer = null;
    private static ADShow.ADNativeCustom nativeAD = null;
    /**
     * Holds the animated picture and the button ivb below the native ad; it is shown with the ad
     * and hidden by HideNativeAd.
     */
    public static LinearLayout layout_Native = null;
    /**
     * Its image is picked at random from three button pictures each time the native ad is shown.
     */
    public static ImageView ivb = null;
    private static ImageView sSplashBgImageView;

    /**
     * Covers the content with bg_app stretched to the full window until hideSplash hides it.
     * Content views added later, such as the ad layouts, stack above it. It reads act, so it must
     * run after act is assigned.
     */
    private static void showSplash() {
        sSplashBgImageView = new ImageView(act);
        sSplashBgImageView.setImageResource(R.drawable.bg_app);
        sSplashBgImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        act.addContentView(sSplashBgImageView,
                new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A second instance opened on top of an existing task finishes and returns here before
        // assigning any static field, so act, dialogHandler and the ad objects keep pointing at the
        // first instance.
        if (!isTaskRoot()) {
            finish();
            return;
        }

        // Both act fields are set before any helper below, because showSplash, UpdateUnit,
        // createVideoAd, createBannerAd and CoordinateTransformation all read act.
        XcXxlActivity.act = XcXxlActivity.this;
        JsToNative.act = XcXxlActivity.this;

        showSplash();

        Log.d("JS", "ADShow init--------");

        updateUnit = new UpdateUnit(XcXxlActivity.act);
        dialogHandler = new DialogHandler();

        // Preloaded so RunShowVideo can show the video at once after onSuccess sets isok_Video.
        createVideoAd();
        if (rewardVideoAD != null) {
            Log.d(TAG, "videoadinit00");
            rewardVideoAD.loadAd(false);
        }
        // The banner starts hidden (false), so that AddBannerDown can later just make it visible
        // once onSuccess has set isok_Banner.
        createBannerAd(false);

        // Must run before WxLogin, which uses mWXapi without a null check.
        registerToWX();

        framelayout = new FrameLayout(this);
        framelayout.setVisibility(View.VISIBLE);
        // 500 design pixels scaled by screen height, e.g. 500 / 1280 * 1920 = 750 px on a
        // 1920-pixel-high screen.
        int h = CoordinateTransformation(500);
        Log.d(TAG, "debug---test---h = " + h);
        layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, h);

        layout_Native = new LinearLayout(this);
        layout_Native.setOrientation(LinearLayout.VERTICAL);
        // Starts GONE; only AddNativeAdShow or a requested native load's onSuccess makes it
        // VISIBLE.
        layout_Native.setVisibility(View.GONE);
        layoutParams_Native = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // 350 design pixels, e.g. 525 px on a 1920-pixel-high screen.
        int h_img = CoordinateTransformation(350);
        LinearLayout.LayoutParams lParam = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, h_img);

        ImageView gg = new ImageView(this);
        gg.setImageResource(R.drawable.c1);
        gg.setScaleType(ImageView.ScaleType.FIT_XY);
        layout_Native.addView(gg);
        gg.setLayoutParams(lParam);
        // Every touch event (down, move and up alike) posts its own HideNativeAd call 2000 ms
        // later on the UI thread, which is where HideNativeAd must run.
        gg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        XcXxlActivity.HideNativeAd();
                    }
                };
                handler.postDelayed(r, 2000);

                // Returning false leaves the event unconsumed, so it still passes on to other
                // handlers.
                return false;
            }
        });
        // Replaces the c1 image set above with a looping two-frame animation that switches between
        // c1 and c2 every 200 ms.
        AnimationDrawable drawable = new AnimationDrawable();
        drawable.addFrame(getResources().getDrawable(R.drawable.c1), 200);
        drawable.addFrame(getResources().getDrawable(R.drawable.c2), 200);
        drawable.setOneShot(false);
        gg.setImageDrawable(drawable);
        drawable.start();

        // 165 design pixels, e.g. 165 * 1.5 = 247.5, truncated to 247 px on a 1920-pixel-high
        // screen.
        int h_button = CoordinateTransformation(165);
        LinearLayout.LayoutParams lParam_button = new LinearLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, h_button);
        ivb = new ImageView(this);
        ivb.setImageResource(R.drawable.btndjxz);
        ivb.setScaleType(ImageView.ScaleType.FIT_XY);

        layout_Native.addView(ivb);
        ivb.setLayoutParams(lParam_button);
        ivb.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Handler handler = new Handler();
                Runnable r = new Runnable() {
                    public void run() {
                        XcXxlActivity.HideNativeAd();
                    }
                };
                handler.postDelayed(r, 2000);
                return false;
            }
        });

        // The ad layouts are attached when dialogHandler handles ADFRAMELAYOUT, not during this
        // call.
        dialogHandler.sendEmptyMessage(DialogHandler.ADFRAMELAYOUT);
    }

    /**
     * Attaches both ad layouts with the LayoutParams built in onCreate. nativeADContainer is set
     * before createNativeAd because addNativeCustom receives that container. The first native ad
     * is loaded hidden (false).
     */
    public static void adFramelayout() {
        Log.d(TAG, "adFramelayout+++++");
        act.addContentView(framelayout, layoutParams);
        act.addContentView(layout_Native, layoutParams_Native);

        nativeADContainer = framelayout;
        createNativeAd(false);
    }

    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static IWXAPI mWXapi;

    private static void registerToWX() {
        // The third argument turns off the SDK's signature check; registerApp then registers the
        // same app ID used by GetWXAppId.
        mWXapi = WXAPIFactory.createWXAPI(act, WX_APP_ID, false);
        mWXapi.registerApp(WX_APP_ID);
    }

    /**
     * Clears bShowIAd first, so coming back from the WeChat login screen does not make onRestart
     * show an interstitial.
     */
    public static void WxLogin() {
        Log.d("JS", "wxlogin---==p");

        XcXxlActivity.bShowIAd = false;

        final SendAuth.Req req = new SendAuth.Req();
        // The scope asks for user-info access; the state string is sent back unchanged in the auth
        // response.
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo";
        mWXapi.sendReq(req);
    }

    /**
     * Hops to the UI thread because it can be called from script on the GL thread, and view
     * changes must happen on the UI thread. It only hides the view and does not remove it.
     */
    public static void hideSplash() {
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (sSplashBgImageView != null) {
                    sSplashBgImageView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * The argument becomes the clip's text, while the clip's label is the fixed string "Label".
     */
    public static void SendMsgToClipboard(final String label) {
        ClipboardManager cm = (ClipboardManager) act.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText("Label", label);
        cm.setPrimaryClip(clipData);
    }

    /**
     * Shows the existing banner only when it has loaded. Otherwise it drops the reference and
     * builds a new banner with bVisible true, so that one appears as soon as it loads.
     */
    public void AddBannerDown() {
        if (bv != null && isok_Banner) {
            Log.d(TAG, "NativeAd--debug-----AddNativeAdShow----setVisible-true");
            bv.setVisible(true);
        } else {
            if (bv != null) {
                bv = null;
            }
            createBannerAd(true);
        }
    }

    /**
     * Only hides the banner and leaves isok_Banner as it is, so a later AddBannerDown can show it
     * again without reloading.
     */
    public void HideBanner() {
        if (bv != null) {
            bv.setVisible(false);
        }
    }

    /**
     * bv is nulled even when removeBanner throws, so the next AddBannerDown always builds a new
     * banner.
     */
    public void RemoveBanner() {
        if (bv != null) {
            try {
                Log.d(TAG, "bv.removeBanner()");
                bv.removeBanner();
            } catch (Exception e) {
                e.printStackTrace();
            }
            bv = null;
        }
    }

    /**
     * Builds an interstitial that shows itself from onSuccess, whatever bVisible is. Its listener
     * resets isShowIAD on error and on close, which lets AddIntervalShow run again.
     */
    public static void createIntervalAd(boolean bVisible) {
        Log.d(TAG, "IntervalAd------createIntervalAd");
        isok_Interstitial = false;
        isok_Video = false;
        try {
            iad = ADShow.getInstance().addInterstitial(act, bVisible,
                    new ADListener() {
                        @Override
                        public void onSuccess() {
                            isok_Interstitial = true;
                            iad.show();
                        }

                        @Override
                        public void onError(ADError adError) {
                            isok_Interstitial = false;
                            iad = null;

                            isShowIAD = false;
                            Log.d(TAG, "AddIntervalShow---");
                            Log.d(TAG, String.format("AddIntervalShow onNoAD，eCode = %d, eMsg = %s",
                                    adError.getErrorCode(), adError.getErrorMsg()));
                        }

                        @Override
                        public void onClose() {
                            Log.d(TAG, "AddIntervalShow---onClose");
                            // bHome tells whether this interstitial came from onRestart, in which
                            // case the home-return callback is sent instead of the plain one.
                            if (bHome) {
                                InterstitialAdCloseCallback_HomeBack();
                            } else {
                                InterstitialAdCloseCallback();
                            }
                            // Restored here because AddIntervalShow cleared it, so the next return
                            // to the app can trigger an interstitial again.
                            XcXxlActivity.bShowIAd = true;
                            isShowIAD = false;
                            if (iad != null) {
                                iad = null;
                            }
                        }
                    });
            Log.d(TAG,"IntervalAd end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the request as coming from the game rather than from a return to the app, then has
     * dialogHandler run the show.
     */
    public static void showInterstitialAd() {
        bHome = false;
        dialogHandler.sendEmptyMessage(DialogHandler.ADINTERVALSHOW);
    }

    /**
     * isShowIAD makes duplicate calls no-ops until the current interstitial errors or closes.
     * bShowIAd is cleared so that leaving and returning while it shows does not queue another one
     * from onRestart.
     */
    public static void AddIntervalShow() {
        if (!isShowIAD) {
            XcXxlActivity.bShowIAd = false;
            isShowIAD = true;

            createIntervalAd(false);
        }
    }

    /**
     * Builds the reward video and its listener without loading it; callers call loadAd afterwards.
     * onReward sends VideoFinishReturn to the game, and onError sends VideoFinishReturnfail only
     * when bShowVideo is set.
     */
    public static void createVideoAd() {
        isok_Video = false;
        try {
            rewardVideoAD = ADShow.getInstance().addRewardVideo(act, false,
                    new ADRewardListener() {

                        @Override
                        public void onSuccess() {
                            Log.i(TAG, "videoad-onSuccess");
                            isok_Video = true;
                            // Clearing bShowVideo here means a later error from this ad, once
                            // loaded, is not reported as a failed request.
                            bShowVideo = false;
                        }

                        @Override
                        public void onReward() {
                            Log.i(TAG, "videoad onReward");
                            // Clears isok_Video so the same ad cannot be shown again before a
                            // reload completes.
                            XcXxlActivity.bShowIAd = false;
                            isok_Video = false;
                            ShowVideoCallback();
                        }

                        @Override
                        public void onClose() {
                            Log.i(TAG, "videoad onADClose");
                            XcXxlActivity.bShowIAd = false;

                            if (rewardVideoAD != null) {
                                Log.d(TAG, "videoadinit00");
                                isok_Video = false;
                                // Starts loading the next video as soon as this one closes;
                                // isok_Video turns true again only in onSuccess.
                                rewardVideoAD.loadAd(false);
                            }
                        }

                        @Override
                        public void onError(ADError adError) {
                            Log.i(TAG, "videoad adError==" + adError.getErrorMsg());
                            isok_Video = false;
                            // Dropping the reference makes the next RunShowVideo build a new ad.
                            // The game is told the video failed when it asked for one.
                            rewardVideoAD = null;
                            if (bShowVideo) {
                                ShowVideoCallbackFail();
                            }
                            bShowVideo = false;
                        }
                    });
            Log.d(TAG,"videoad end");
        } catch (Exception e) {
            e.printStackTrace();
            // A failure to create the ad is always reported to the game as a failed video.
            ShowVideoCallbackFail();
        }
    }

    /**
     * Works like createVideoAd but passes "canclose" to addRewardVideo and never calls back into
     * the game: reward, close and error only update isok_close and reload or drop the ad.
     */
    public static void createVideoByClose() {
        isok_close = false;
        try {
            rewardVideoByClose = ADShow.getInstance().addRewardVideo(act, false,
                    "canclose",
                    new ADRewardListener() {

                        @Override
                        public void onSuccess() {
                            Log.d(TAG, "RunShowVideoByClose------onSuccess");
                            isok_close = true;
                        }

                        @Override
                        public void onReward() {
                            Log.d(TAG, "RunShowVideoByClose------onReward");
                            XcXxlActivity.bShowIAd = false;
                            isok_close = false;
                        }

                        @Override
                        public void onClose() {
                            Log.d(TAG, "RunShowVideoByClose------onClose");
                            XcXxlActivity.bShowIAd = false;

                            if (rewardVideoByClose != null) {
                                Log.d(TAG, "videoadinit00");
                                isok_close = false;
                                rewardVideoByClose.loadAd(false);
                            }
                        }

                        @Override
                        public void onError(ADError adError) {
                            Log.d(TAG, "RunShowVideoByClose------00000" + adError.getErrorMsg());
                            isok_close = false;
                            rewardVideoByClose = null;
                        }
                    });
            Log.d(TAG,"videoad end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Script entry point; the showing itself happens when dialogHandler handles SHOWVIDEOAD.
     */
    public static void showVideoAd() {
        Log.d(TAG,"videoad  showVideoAd");
        dialogHandler.sendEmptyMessage(DialogHandler.SHOWVIDEOAD);
    }

    public void RunShowVideo() {
        Log.d(TAG,"videoad  RunShowVideo");
        // isok_Video is true only between onSuccess and a show, so an ad that is unloaded or
        // already shown is never shown. In that case a new ad is created and loaded instead.
        if (rewardVideoAD != null && isok_Video) {
            rewardVideoAD.showAd();
            isok_Video = false;
        } else {
            // Set before createVideoAd so that, if this load fails, onError or the catch block
            // reports the failure to the game.
            bShowVideo = true;
            createVideoAd();
            if (rewardVideoAD != null) {
                Log.d(TAG, "videoadinit00");
                rewardVideoAD.loadAd(true);
            }
        }
    }

    /**
     * evalString is run through runOnGLThread because the script engine lives on the GL thread,
     * whichever thread the ad SDK calls back on.
     */
    public static void ShowVideoCallback() {
        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("AndroidCallJS('VideoFinishReturn')");
            }
        });
    }

    public static void ShowVideoCallbackFail() {
        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("AndroidCallJS('VideoFinishReturnfail')");
            }
        });
    }

    /**
     * Script entry point for the video variant built by createVideoByClose.
     */
    public static void showVideoAdByClose() {
        Log.d(TAG,"ShowVideoByClose---showVideoAd");
        dialogHandler.sendEmptyMessage(DialogHandler.SHOWVIDEOADBYCLOSE);
    }

    /**
     * Same show-or-load pattern as RunShowVideo, but no bShowVideo flag is set, so a failed load
     * is not reported to the game.
     */
    public void RunShowVideoByClose() {
        Log.d(TAG,"RunShowVideoByClose------00000");
        if (rewardVideoByClose != null && isok_close) {
            rewardVideoByClose.showAd();
            isok_close = false;
        } else {
            createVideoByClose();
            if (rewardVideoByClose != null) {
                Log.d(TAG, "videoadinit00");
                rewardVideoByClose.loadAd(true);
            }
        }
    }

    /**
     * Sent when an interstitial the game asked for closes (bHome false).
     */
    public static void InterstitialAdCloseCallback() {
        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("AndroidCallJS('InterstitialAdClose')");
            }
        });
    }

    /**
     * Sent when an interstitial triggered by onRestart closes; homeImgUrl is passed as an empty
     * string.
     */
    public static void InterstitialAdCloseCallback_HomeBack() {
        final String homeImgUrl = "";
        act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.InterstitialAdClose_Home(\"%s\")", homeImgUrl));
            }
        });
    }

    /**
     * Builds a native ad inside nativeADContainer and starts loading it at once with loadAd(1).
     * bVisible is kept in bShowNAD so onSuccess knows whether to show the ad and layout_Native or
     * just leave them loaded and hidden.
     */
    public static void createNativeAd(boolean bVisible) {
        Log.d(TAG,"NativeAd------createNativeAd");
        isok_Native = false;

        bShowNAD = bVisible;
        try {
            nativeAD = ADShow.getInstance().addNativeCustom(act, -1, -1, nativeADContainer,
                    false, false, 1,"GroupIndex",  new ADNativeCustomListener() {
                        @Override
                        public void onError(ADError adError) {
                            Log.d(TAG,"NativeAd--debug-----AddNativeAdShow----onError: " + adError.getErrorMsg());
                            isok_Native = false;
                        }

                        @Override
                        public void onSuccess() {
                            Log.d(TAG,"NativeAd--debug-----AddNativeAdShow--111--onSuccess");
                            isok_Native = true;

                            if (bShowNAD && nativeAD != null && isok_Native) {
                                Log.d(TAG,"NativeAd--debug-----AddNativeAdShow----setVisible-true");
                                nativeAD.setVisible(true);

                                // nextInt(3) yields 0, 1 or 2, each picking one of three button
                                // images, so every case is covered.
                                int randomInt = new Random().nextInt(3);
                                switch (randomInt) {
                                    case 0:
                                        ivb.setImageResource(R.drawable.btndjxz);
                                        break;
                                    case 1:
                                        ivb.setImageResource(R.drawable.btnljck);
                                        break;
                                    case 2:
                                        ivb.setImageResource(R.drawable.btnmflq);
                                        break;
                                }

                                layout_Native.setVisibility(View.VISIBLE);

                                // Cleared so later reloads, such as the one in HideNativeAd, stay
                                // hidden until AddNativeAdShow asks again.
                                bShowNAD = false;
                            }
                        }

                        @Override
                        public void onClose(int position, View view) {
                            Log.d(TAG,"NativeAd--debug-----AddNativeAdShow----onClose");
                        }
                    });
            if (nativeAD != null) {
                nativeAD.loadAd(1);
            }
            Log.d(TAG,"NativeAd end");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores strY in strY_ and sets isShowNAD, which keeps onRestart from showing an interstitial
     * while the native ad is requested.
     */
    public static void showNativeAd(String strY) {
        strY_ = strY;

        isShowNAD = true;
        dialogHandler.sendMessage(Message.obtain(dialogHandler,DialogHandler.SHOWNATIVEAD));
    }

    /**
     * Clears isShowNAD at once, so onRestart may show interstitials again even before the message
     * is handled.
     */
    public static void hideNativeAd() {
        Log.d(TAG,"NativeAd--debug-----hideNativeAd");
        isShowNAD = false;
        dialogHandler.sendMessage(Message.obtain(dialogHandler,DialogHandler.HIDENATIVEAD));
    }

    /**
     * Differs from hideNativeAd only by case. This one hides and reloads directly, and because it
     * touches views it must run on the UI thread. hideNativeAd instead clears isShowNAD and posts
     * message HIDENATIVEAD.
     */
    public static void HideNativeAd() {
        Log.d(TAG,"NativeAd--debug-----HideNativeAd");
        if (nativeAD != null) {
            Log.d(TAG,"NativeAd--debug-----HideNativeAd-----11111");
            nativeAD.setVisible(false);
            layout_Native.setVisibility(View.GONE);
            // The reload runs with bShowNAD as it was last left, so normally the new ad loads
            // hidden and waits for AddNativeAdShow.
            nativeAD.loadAd(1);
        } else {
            Log.d(TAG,"NativeAd--debug-----HideNativeAd-----2222");
        }
    }

    /**
     * Built once in onCreate and passed to addContentView by adFramelayout; AddNativeAdShow later
     * changes their gravity and margins in place.
     */
    static FrameLayout.LayoutParams layoutParams = null;
    static FrameLayout.LayoutParams layoutParams_Native = null;
    public static FrameLayout framelayout = null;

    /**
     * Scales a value from a 1280-pixel-high design to the real screen height. Width and density
     * are read only for the log.
     */
    public static int CoordinateTransformation(int num) {
        int h = 0;
        double r = 0;

        Log.d(TAG,"NativeAd--debug-----CoordinateTransformation----num: num = " + num);

        DisplayMetrics dm = act.getResources().getDisplayMetrics();

        int screenWidth = dm.widthPixels;

        int screenHeight = dm.heightPixels;

        int density = dm.densityDpi;

        Log.d(TAG,"NativeAd--debug-----AddNativeAdShow: screenWidth = " + screenWidth + " screenHeight = " + screenHeight + "  dpi = " + density);

        // scale from a 1280-pixel-high design to the screen height
        r = num;
        r = r / 1280;
        r = r * screenHeight;

        // The cast truncates, e.g. 15 on a 1920-pixel-high screen gives 22.5, which becomes 22.
        h = (int)r;
        Log.d(TAG,"NativeAd--debug-----AddNativeAdShow----1111aaa: h = " + h);

        return h;
    }

    /**
     * Pins both ad layouts to the bottom, with framelayout raised by 15 design pixels (22 px on a
     * 1920-pixel-high screen). It shows the native ad if it is loaded, or else loads one that
     * shows itself on success. Clearing bShowIAd stops the next onRestart from showing an
     * interstitial.
     */
    public static void AddNativeAdShow() {
        int h = CoordinateTransformation(15);
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.setMargins(0, 0, 0, h);

        layoutParams_Native.gravity = Gravity.BOTTOM;

        XcXxlActivity.bShowIAd = false;
        if (nativeAD != null && isok_Native) {
            Log.d(TAG,"NativeAd--debug-----AddNativeAdShow----setVisible-true");
            nativeAD.setVisible(true);

            int randomInt = new Random().nextInt(3);
            switch (randomInt) {
                case 0:
                    ivb.setImageResource(R.drawable.btndjxz);
                    break;
                case 1:
                    ivb.setImageResource(R.drawable.btnljck);
                    break;
                case 2:
                    ivb.setImageResource(R.drawable.btnmflq);
                    break;
            }

            layout_Native.setVisibility(View.VISIBLE);
        } else {
            createNativeAd(true);
        }
    }


    /**
     * Sends a fixed channel string to GetChannelCall.
     */
    public static void GetChannel() {
        final String strChannel = "xiaomi";

        act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetChannelCall(\"%s\")", strChannel));
            }
        });
    }

    /**
     * Reads the UMENG_CHANNEL meta-data value from the manifest; if the package lookup throws
     * NameNotFoundException, an empty string is sent instead.
     */
    public static void GetUMengChannel() {
        String strUMengChannel = "";
        PackageManager manager = act.getPackageManager();
        try {
            ApplicationInfo info = manager.getApplicationInfo(act.getPackageName(), PackageManager.GET_META_DATA);
            if (null != info) {
                Bundle metaData = info.metaData;
                strUMengChannel = metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The copy is final so the Runnable can capture it.
        final String strUMengChannel_ = strUMengChannel;

        act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetUMengChannelCall(\"%s\")", strUMengChannel_));
            }
        });
    }

    /**
     * Falls back to ANDROID_ID when the device ID is empty, or when reading it throws (without
     * READ_PHONE_STATE, or on Android 10 and later).
     */
    public static void GetIMEIT() {
        try {
            Log.d(TAG, "getDeviceId called ...");
            // 获取设备号需要 READ_PHONE_STATE 权限
            String imei = "";
            final TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeviceId is called before the assignment below, so a throw here already sends
            // control to the catch block and ANDROID_ID.
            Log.d(TAG, "getDeviceId == " + tm.getDeviceId());
            imei = tm.getDeviceId();

            if (TextUtils.isEmpty(imei)) {
                imei = Settings.Secure.getString(act.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }

            // A null result becomes an empty string, so script never receives the text null.
            CallBackImei(imei == null ? "" : imei);
        } catch (Exception e) {
            String androidId = Settings.Secure.getString(act.getContentResolver(), Settings.Secure.ANDROID_ID);
            CallBackImei(androidId == null ? "" : androidId);
        }
    }

    /**
     * Delivers the ID to GetIMEICall, inserting it between double quotes in the script string.
     */
    public static void CallBackImei(String imeistring) {

        Log.d(TAG, "getDeviceId called over");

        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetIMEICall(\"%s\")", imeistring));
            }
        });
    }

    /**
     * Opens url outside the app through ShowWebPage with act as the context.
     */
    public static void JumpToBrowserT(String url) {
        Log.d("JS", "urll===" + url);
        ShowWebPage(act, url);
    }

    /**
     * ACTION_VIEW lets the system choose the app that handles the URI; startActivity throws
     * ActivityNotFoundException when no installed app can handle it.
     */
    public static void ShowWebPage(Context context, String url) {
        Uri uri = Uri.parse(url);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Sends the class name in slash form, e.g. "com/lanrodex/xcxxl/jw2/XcXxlActivity".
     */
    public static void GetPackageNameT() {
        // getPackage().getName() gives the dotted package name, and the dots are turned into
        // slashes only when at least one dot is present.
        String strTemp = XcXxlActivity.class.getPackage().getName();

        if (-1 != strTemp.indexOf('.')) {
            strTemp = strTemp.replace('.','/');
        }

        Log.d("JS", "packagenameb-----==" + strTemp);

        // Appends the simple class name to finish the slash-form path.
        strTemp += "/" + XcXxlActivity.class.getSimpleName();
        final String strPackageName = strTemp;

        act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetPackageNameCall(\"%s\")", strPackageName));
            }
        });
    }

    /**
     * Sends the same value as WX_APP_ID to GetWXAppIdCall.
     */
    public static void GetWXAppId() {
        final String strWXAppId = "WX_APP_ID_PLACEHOLDER";

        act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetWXAppIdCall(\"%s\")", strWXAppId));
            }
        });
    }

    public static void GetVersionCode() {
        act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                // %d inside the quotes means script receives the version code as a string of
                // digits.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetVersionCodeCall(\"%d\")", BuildConfig.VERSION_CODE));
            }
        });
    }

    /**
     * Created in onCreate with act; NeedUpdateApk passes the update JSON from script straight to
     * it.
     */
    public static UpdateUnit updateUnit;
    public static void NeedUpdateApk(String json) {
        Log.d(TAG,"NeedUpdateApk====" + json);

        updateUnit.updateInfo(json);
    }

    /**
     * Tells script that the update prompt was accepted; NeedUpdateApkCallCancel sends the matching
     * cancel event.
     */
    public void NeedUpdateApkCallOk() {
        XcXxlActivity.act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString("AndroidCallJS('NeedUpdateApkCallOk')");
            }
        });
    }

    public void NeedUpdateApkCallCancel() {
        XcXxlActivity.act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString("AndroidCallJS('NeedUpdateApkCallCancel')");
            }
        });
    }

    /**
     * Script entry points for showing and hiding the banner; dialogHandler does the work on
     * ADDBANNERDOWN and HIDEBANNER.
     */
    public static void showBannerAD() {
        dialogHandler.sendEmptyMessage(DialogHandler.ADDBANNERDOWN);
    }

    public static void hideBannerAD() {
        dialogHandler.sendEmptyMessage(DialogHandler.HIDEBANNER);
    }

    /**
     * Builds a banner at the bottom with the given initial visibility, sets its refresh to 30 and
     * loads it in a separate try. A throw from addBanner or setRefresh therefore skips setRefresh
     * but still lets loadAd run when bv is non-null. onSuccess also reports an ad_callback_time
     * event labelled banner.
     */
    public static void createBannerAd(boolean bVisible) {
        isok_Banner = false;

        try {
            Log.d(TAG, "AddBannerDown---3");
            bv = ADShow.getInstance().addBanner(XcXxlActivity.act, BannerPosition.BOTTOM, 0, bVisible, new ADListener() {
                @Override
                public void onSuccess() {
                    Log.d(TAG, "AddBannerDown---onSuccess");
                    isok_Banner = true;

                    clickAgentOnEvent("ad_callback_time", "banner");
                }

                @Override
                public void onError(ADError adError) {
                    Log.d(TAG, "AddBannerDown---4");
                    isok_Banner = false;
                    Log.d(TAG, String.format("Banner onNoAD，eCode = %d, eMsg = %s",
                            adError.getErrorCode(), adError.getErrorMsg()));
                }

                @Override
                public void onClose() {
                    isok_Banner = false;
                }
            });
            bv.setRefresh(30);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (bv != null) {
            try {
                bv.loadAd();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when an active network exists and reports isAvailable; a missing
     * ConnectivityManager or no active network gives false.
     */
    public static boolean checkNet() {
        ConnectivityManager connectivity = (ConnectivityManager) act.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null && info.isAvailable()) {
            return true;
        }

        return false;
    }

    public static void CheckNetworkState() {
        // Sent as 1 or 0, which %d inside quotes turns into the string "1" or "0" for
        // CheckNetworkStateCall.
        int isCheckNet = checkNet() ? 1 : 0;

        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.CheckNetworkStateCall(\"%d\")", isCheckNet));
            }
        });
    }

    /**
     * Saves strActive under the key strActive in the private preferences file permissdata; commit
     * writes synchronously on the calling thread.
     */
    public static void GetGameHuoYuePlayer(String strActive) {
        String strData = "permissdata";
        SharedPreferences.Editor editor = act.getSharedPreferences(strData, MODE_PRIVATE).edit();
        editor.putString("strActive", strActive);
        editor.commit();
    }

    /**
     * Set by showNativeAd.
     */
    public static String strY_ = "";
    /**
     * Sends a fixed version-name string rather than reading it from the package.
     */
    public static void GetVersionName() {
        final String strVersionName = "1.2.3";

        act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetVersionNameCall(\"%s\")", strVersionName));
            }
        });
    }

    /**
     * Runs getProvinceCity on the calling thread, then delivers its result to GetCityCall.
     */
    public static void GetCity() {
        Log.d(TAG, "getDeviceId called over");
        final String citystring = getProvinceCity();

        act.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetCityCall(\"%s\")", citystring));
            }
        });
    }

    /**
     * Returns "24" when the SIM serial cannot be read or has fewer than 9 characters. Otherwise
     * mobileState picks the branch: codes 2 and 3 give "32", and code 1 builds the result from the
     * characters at index 8 and 9.
     */
    public static String getProvinceCity() {
        String strSimSerialNumber = "";
        try {
            final TelephonyManager tm = (TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE);
            strSimSerialNumber = tm.getSimSerialNumber();
        } catch (Exception e) {
        }
        //strSimSerialNumber 就是这里的获取的ICCID
        // Also reached when reading the serial throws, since the value then stays empty.
        if (strSimSerialNumber == null || strSimSerialNumber.length() < 9) {
            return "24";
        }

        String returnResult = "";
        // mobileState reads the telephony service a second time; its result only selects the
        // switch branch.
        int res = mobileState();
        switch (res) {
            case 1: {
                //移动
                char index1 = strSimSerialNumber.charAt(8);
                char index2 = strSimSerialNumber.charAt(9);
                String iIndex = String.valueOf(index1);
                String iIndex2 = String.valueOf(index2);

                Integer iIndexInt = Integer.parseInt(iIndex);
                // A leading 0 is dropped: characters '0' and '7' give "7", while '1' and '5' give
                // "15".
                if (iIndexInt == 0)
                {
                    iIndex = iIndex2;
                }
                else
                {
                    iIndex = iIndex + iIndex2;
                }

                returnResult = iIndex;

                Log.d(TAG,"ResultInfo=getMMprovince()=index=" + iIndex);
                break;
            }
            case 2:
                returnResult = "32";
                //联通
                break;
            case 3:
                returnResult = "32";
                //电信
                break;
            default:
                {
                    char index1 = strSimSerialNumber.charAt(8);
                    char index2 = strSimSerialNumber.charAt(9);
                    String iIndex = String.valueOf(index1);
                    String iIndex2 = String.valueOf(index2);

                    Integer iIndexInt = Integer.parseInt(iIndex);
                    if (iIndexInt == 0)
                    {
                        iIndex = iIndex2;
                    }
                    else
                    {
                        iIndex = iIndex + iIndex2;
                    }

                    returnResult = iIndex;
                }
                break;
        }

        Log.d(TAG,"ResultInfo=省份   = " + returnResult);

        return returnResult;
    }

    /**
     * Sends an empty source string to GetChannelSourceCall.
     */
    public static void GetChannelSource() {
        final String strSource = "";

        act.runOnGLThread(new Runnable() {
            @Override
            public void run()
            {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.game.Java.GetChannelSourceCall(\"%s\")", strSource));
            }
        });
    }

    /**
     * Returns 1, 2 or 3 and starts at 1, so a SIM that matches none of the prefix groups counts as
     * 1. The checks run in order: subscriber ID prefixes first, then an exact match on the
     * operator code when no subscriber ID exists, then serial-number prefixes when neither is
     * available.
     */
    public static int mobileState() {
        int state = 1;
        String operator = "";
        String imsiNum = null;
        String ccidNum = null;
        try {
            // 获取手机服务信息
            TelephonyManager tm = (TelephonyManager) act.getSystemService(Context.TELEPHONY_SERVICE);
            operator = tm.getSimOperator();
            imsiNum = tm.getSubscriberId(); // 国际移动用户识别码(IMSI)
            ccidNum = tm.getSimSerialNumber(); // SIM卡序列号(ICCID)
        } catch (Exception e) {
        }

        // A non-empty subscriber ID decides alone; the operator and serial checks are skipped even
        // when none of its prefixes match.
        if (imsiNum != null && !imsiNum.equals("")) {
            Log.d(TAG,"IMSI  = " + imsiNum);

            if (imsiNum.startsWith("46000") || imsiNum.startsWith("46002") || imsiNum.startsWith("46007") || imsiNum.startsWith("46020")) {
                // 中国移动
                state = 1;
            } else if (imsiNum.startsWith("46001") || imsiNum.startsWith("46006") || imsiNum.startsWith("46009")) {
                // 中国联通
                state = 2;
            } else if (imsiNum.startsWith("46003") || imsiNum.startsWith("46005") || imsiNum.startsWith("46011")) {
                // 中国电信
                state = 3;
            }

        } else {
            Log.d(TAG, "operator222");
            // Here the codes must match exactly, unlike the prefix tests on the subscriber ID and
            // serial.
            if (operator != null && !operator.equals("")) {

                if (operator.equals("46000") || operator.equals("46002") || operator.equals("46007") || operator.equals("46020")) {
                    // 中国移动
                    state = 1;
                } else if (operator.equals("46001") || operator.equals("46006") || operator.equals("46009")) {
                    // 中国联通
                    state = 2;
                } else if (operator.equals("46003") || operator.equals("46005") || operator.equals("46011")) {
                    // 中国电信
                    state = 3;
                }
            } else {
                Log.d(TAG,"ccidNum  = ");

                if (ccidNum != null && !ccidNum.equals("")) {
                    if (ccidNum.startsWith("898600") || ccidNum.startsWith("898602")) {
                        state = 1;
                    } else if (ccidNum.startsWith("898601")) {
                        state = 2;
                    } else if (ccidNum.startsWith("898603")) {
                        state = 3;
                    }
                }
            }
        }

        Log.d(TAG,"mobileState = " + state);

        return state;
    }

    // 上报友盟自定义事件：event_id 为事件ID，label 为标签
    public static void clickAgentOnEvent(final String event_id, final String label) {
        Log.d(TAG, "event_id=" +  event_id + ", label=" + label);
        // Sent through MobclickAgent with act as the context.
        MobclickAgent.onEvent(act, event_id, label);
    }

    @Override
    public Cocos2dxGLSurfaceView onCreateView() {
        Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
        // Arguments are red, green, blue, alpha, depth and stencil sizes: an RGB565 surface with
        // no alpha, a 16-bit depth buffer and an 8-bit stencil buffer.
        glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
        return glSurfaceView;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A duplicate instance that finished early in onCreate fails act == this, so it leaves the
        // first instance's banner alone.
        if (bv != null && act == this) {
            // Releases the banner along with the activity that created it.
            bv.removeBanner();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // Shows an interstitial on return only if no flow cleared bShowIAd and no native ad is
        // requested; bHome routes its close to the home-return callback.
        if (XcXxlActivity.bShowIAd && !isShowNAD) {
            Log.d(TAG,"IntervalAd------onRestart");
            bHome = true;
            dialogHandler.sendEmptyMessage(DialogHandler.ADINTERVALSHOW);
        }

        // Reset after the check, so clearing bShowIAd suppresses only the one return that follows
        // it.
        XcXxlActivity.bShowIAd = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public static void JavaToLogin() {}

    public static void ExitGame() {
        Log.d("exitlog","ExitGame---==p");

        // The confirmation prompt goes to dialogHandler as the message obj, together with the
        // EXITGAME code.
        dialogHandler.sendMessage(Message.obtain(dialogHandler,DialogHandler.EXITGAME,"确定退出游戏？"));
    }

    public static void GoToPingJia(){}

    public static void SDKLogin() {}

    public static void refreshBannerAD() {}
}

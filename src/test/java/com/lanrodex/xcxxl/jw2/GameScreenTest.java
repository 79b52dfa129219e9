/*
 * Drives the game screen under Robolectric and checks two kinds of output: the scripts the
 * activity hands to the JavaScript bridge, read back from the bridge's log tag, and the views,
 * dialogs, toasts, intents and log lines it produces. Each test first calls open() to build, start
 * and resume XcXxlActivity and drain the main looper. It then calls the activity's static entry
 * points and drains the looper again, through evals() or count(), before it asserts. Static fields
 * such as layout_Native, ivb and bShowIAd are read or set directly, so they are only meaningful
 * after open() has run. Network and SIM state are changed through Robolectric shadows of the
 * system services.
 */
package com.lanrodex.xcxxl.jw2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.finder.ij.h.ADShow;
import com.lanrodex.xcxxl.comm.JsToNative;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The game's calls: what the game hears back through evalString, and what the screen shows. */
@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {
    /**
     * The Application Robolectric creates for this test, used to reach its system services,
     * content resolver and shared preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the activity through create, start and resume, then runs every task queued on the main
     * looper, so startup work such as the ad preloads counted in the first test has finished
     * before any test asserts.
     */
    private ActivityController<XcXxlActivity> open() {
        ActivityController<XcXxlActivity> controller = Robolectric.buildActivity(XcXxlActivity.class).setup();
        ShadowLooper.idleMainLooper();
        return controller;
    }

    /**
     * Returns, in order, every message logged under the bridge's tag, which the tests treat as the
     * scripts sent to the game. The looper is idled first so scripts that are posted but not yet
     * run are included. The log accumulates over a test, so a later call also returns earlier
     * scripts, which is why indexes such as get(1) and get(2) are used.
     */
    private static List<String> evals() {
        ShadowLooper.idleMainLooper();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    /**
     * Counts log lines under tag whose message equals message exactly, after draining the looper.
     * Counts accumulate over the test, so a banner shown twice reads 2.
     */
    private static int count(String tag, String message) {
        ShadowLooper.idleMainLooper();
        return (int) ShadowLog.getLogsForTag(tag).stream().filter(item -> item.msg.equals(message)).count();
    }

    /**
     * A null active network is what the activity's network check reports as 0 and what the ad
     * calls treat as no network in offlineAdsFailThenLoadOnDemand.
     */
    private void goOffline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /**
     * Sends the activity to the background and back to the foreground, the path the return-to-app
     * tests use to provoke or skip the interstitial on return.
     */
    private void restart(ActivityController<XcXxlActivity> controller) {
        controller.pause().stop().restart().start().resume();
    }

    @Test
    public void gameScreenOpensWithEngineViewSplashAndPreloadedAds() {
        XcXxlActivity game = open().get();
        // open() must leave this activity in JsToNative.act.
        assertSame(game, JsToNative.act);
        ViewGroup content = game.findViewById(android.R.id.content);
        // The content view's first child wraps the engine's GL surface and its second child is the
        // splash image. The native-ad layout is also attached to content, starts GONE and holds a
        // two-frame animated image.
        assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(0) instanceof Cocos2dxGLSurfaceView);
        ImageView splash = (ImageView) content.getChildAt(1);
        assertEquals(R.drawable.bg_app, shadowOf(splash.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, splash.getVisibility());
        assertSame(content, XcXxlActivity.layout_Native.getParent());
        assertEquals(View.GONE, XcXxlActivity.layout_Native.getVisibility());
        ImageView nativeImage = (ImageView) XcXxlActivity.layout_Native.getChildAt(0);
        assertEquals(2, ((AnimationDrawable) nativeImage.getDrawable()).getNumberOfFrames());

        // Startup leaves exactly one reward-video success, one hidden banner, one banner load and
        // one native-ad load in the log, plus the WX API registration. Later tests count up from
        // these baselines.
        assertEquals(1, count(XcXxlActivity.TAG, "videoad-onSuccess"));
        assertEquals(1, count(ADShow.TAG, "banner hidden"));
        assertEquals(1, count(XcXxlActivity.TAG, "AddBannerDown---onSuccess"));
        assertEquals(1, count(ADShow.TAG, "native ad loaded"));
        assertTrue(count("MicroMsg.SDK.WXApiImplV10", "registerApp, appId = WX_APP_ID_PLACEHOLDER") > 0);

        // The looper is idled after hideSplash so that any posted hide has run before the check.
        XcXxlActivity.hideSplash();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, splash.getVisibility());

        // A second launch that is not the task root finishes itself in create(). Destroying it
        // must leave the static act pointing at the first game and must not remove the banner.
        ActivityController<XcXxlActivity> second = Robolectric.buildActivity(XcXxlActivity.class);
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        second.destroy();
        assertSame(game, XcXxlActivity.act);
        assertEquals(0, count(ADShow.TAG, "banner removed"));
    }

    @Test
    public void rewardVideoRewardsGameAndPreloadsNext() {
        open();
        // One script reports the finished video, and the reward-video load count reaches 2: the
        // startup preload plus one more after this show.
        XcXxlActivity.showVideoAd();
        assertEquals(Arrays.asList("AndroidCallJS('VideoFinishReturn')"), evals());
        assertEquals(2, count(ADShow.TAG, "reward video loaded"));
    }

    @Test
    public void closableVideoShowsWithoutGameCallback() {
        open();
        // Unlike showVideoAd, the closable variant logs its show and close but sends no script to
        // the game.
        XcXxlActivity.showVideoAdByClose();
        assertEquals(1, count(ADShow.TAG, "reward video canclose shown"));
        assertEquals(1, count(XcXxlActivity.TAG, "RunShowVideoByClose------onClose"));
        assertEquals(0, evals().size());
    }

    @Test
    public void interstitialClosesBackToGame() {
        open();
        // Two show calls in a row give a single close script.
        XcXxlActivity.showInterstitialAd();
        XcXxlActivity.showInterstitialAd();
        assertEquals(Arrays.asList("AndroidCallJS('InterstitialAdClose')"), evals());
    }

    @Test
    public void returningToAppShowsInterstitialOnceSkipIsUsed() {
        ActivityController<XcXxlActivity> controller = open();
        // With bShowIAd cleared, the first return sends nothing and the second sends the home
        // interstitial's close script, so the cleared flag skips exactly one return.
        XcXxlActivity.bShowIAd = false;
        restart(controller);
        assertEquals(0, evals().size());
        restart(controller);
        assertEquals(Arrays.asList("cc.game.Java.InterstitialAdClose_Home(\"\")"), evals());
    }

    @Test
    public void bannerShowsHidesAndIsRemoved() {
        ActivityController<XcXxlActivity> controller = open();
        // After REMOVEBANNER, showing again loads a new banner, so the visible, load and
        // callback-time counts each reach 2. Destroying the activity then removes that banner,
        // which is the second removal.
        XcXxlActivity.showBannerAD();
        assertEquals(1, count(ADShow.TAG, "banner visible"));
        XcXxlActivity.hideBannerAD();
        assertEquals(2, count(ADShow.TAG, "banner hidden"));
        XcXxlActivity.dialogHandler.sendEmptyMessage(DialogHandler.REMOVEBANNER);
        assertEquals(1, count(ADShow.TAG, "banner removed"));

        XcXxlActivity.showBannerAD();
        assertEquals(2, count(ADShow.TAG, "banner visible"));
        assertEquals(2, count(XcXxlActivity.TAG, "AddBannerDown---onSuccess"));
        assertEquals(2, count(XcXxlActivity.TAG, "event_id=ad_callback_time, label=banner"));
        controller.destroy();
        assertEquals(2, count(ADShow.TAG, "banner removed"));
    }

    @Test
    public void nativeAdShowsAboveBottomAndHidesAfterTouch() {
        open();
        XcXxlActivity.showNativeAd("");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, XcXxlActivity.layout_Native.getVisibility());
        // The expected margin is 15 * 470 / 1280 in integer arithmetic, that is 7050 / 1280 = 5.
        assertEquals(15 * 470 / 1280, ((FrameLayout.LayoutParams) XcXxlActivity.framelayout.getLayoutParams()).bottomMargin);
        int button = shadowOf(XcXxlActivity.ivb.getDrawable()).getCreatedFromResId();
        // The button image may be any of three drawables; the test accepts any of them.
        assertTrue(Arrays.asList(R.drawable.btndjxz, R.drawable.btnljck, R.drawable.btnmflq).contains(button));
        assertEquals(1, count(ADShow.TAG, "native ad visible"));

        XcXxlActivity.hideNativeAd();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, XcXxlActivity.layout_Native.getVisibility());
        // Hiding the native ad starts a fresh load, giving the second loaded log.
        assertEquals(2, count(ADShow.TAG, "native ad loaded"));

        XcXxlActivity.showNativeAd("");
        ShadowLooper.idleMainLooper();
        // A touch on the button hides the layout after a delay. It is still visible after 1999 ms
        // of idle and becomes GONE at the next millisecond, so the delay is 2000 ms from the
        // touch.
        long now = SystemClock.uptimeMillis();
        XcXxlActivity.ivb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1999, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, XcXxlActivity.layout_Native.getVisibility());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, XcXxlActivity.layout_Native.getVisibility());
        XcXxlActivity.hideNativeAd();
    }

    @Test
    public void exitAsksBeforeLeaving() {
        // The exit call shows a confirmation dialog. Its negative button dismisses it and leaves
        // the activity running.
        XcXxlActivity game = open().get();
        XcXxlActivity.ExitGame();
        ShadowLooper.idleMainLooper();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("确定退出游戏？", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertFalse(game.isFinishing());
    }

    @Test
    public void channelAndVersionInfo() {
        open();
        // Each getter answers through a script named after it with a Call suffix, in call order.
        // GetPackageName answers with the activity's class path in slash form, not a dotted
        // package name.
        XcXxlActivity.GetChannel();
        XcXxlActivity.GetUMengChannel();
        XcXxlActivity.GetChannelSource();
        XcXxlActivity.GetVersionCode();
        XcXxlActivity.GetVersionName();
        XcXxlActivity.GetWXAppId();
        JsToNative.GetPackageName();
        assertEquals(Arrays.asList("cc.game.Java.GetChannelCall(\"xiaomi\")",
                "cc.game.Java.GetUMengChannelCall(\"xiaomi\")",
                "cc.game.Java.GetChannelSourceCall(\"\")",
                "cc.game.Java.GetVersionCodeCall(\"1123\")",
                "cc.game.Java.GetVersionNameCall(\"1.2.3\")",
                "cc.game.Java.GetWXAppIdCall(\"WX_APP_ID_PLACEHOLDER\")",
                "cc.game.Java.GetPackageNameCall(\"com/lanrodex/xcxxl/jw2/XcXxlActivity\")"), evals());
    }

    @Test
    public void deviceIdFallsBackToAndroidIdWhenEmptyOrUnreadable() {
        open();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // A non-empty device ID is sent as is, and an empty one falls back to ANDROID_ID.
        shadowOf(tm).setDeviceId("860000000000001");
        XcXxlActivity.GetIMEIT();
        shadowOf(tm).setDeviceId("");
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        JsToNative.GetIMEI();
        assertEquals(Arrays.asList("cc.game.Java.GetIMEICall(\"860000000000001\")",
                "cc.game.Java.GetIMEICall(\"a1b2c3d4\")"), evals());

        // With the ID restored but READ_PHONE_STATE withheld, the ID cannot be read, so ANDROID_ID
        // is sent again as the third script.
        shadowOf(tm).setDeviceId("860000000000001");
        shadowOf(tm).setReadPhoneStatePermission(false);
        XcXxlActivity.GetIMEIT();
        assertEquals("cc.game.Java.GetIMEICall(\"a1b2c3d4\")", evals().get(2));
    }

    @Test
    public void networkState() {
        open();
        // The first check runs on Robolectric's default connected network and reports 1. After
        // goOffline, the second reports 0.
        XcXxlActivity.CheckNetworkState();
        goOffline();
        XcXxlActivity.CheckNetworkState();
        assertEquals(Arrays.asList("cc.game.Java.CheckNetworkStateCall(\"1\")",
                "cc.game.Java.CheckNetworkStateCall(\"0\")"), evals());
    }

    @Test
    public void provinceCodeFromSim() {
        open();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // With this subscriber ID and SIM serial, the reported code is 13.
        shadowOf(tm).setSubscriberId("460001234567890");
        shadowOf(tm).setSimSerialNumber("89860000133456789012");
        XcXxlActivity.GetCity();
        assertEquals(Arrays.asList("cc.game.Java.GetCityCall(\"13\")"), evals());
    }

    @Test
    public void provinceCodeBranches() {
        open();
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Each step changes one input and checks the code getProvinceCity returns: two subscriber
        // IDs, then no subscriber ID with a SIM operator, then no operator with a different
        // serial. For that serial, mobileState returns 3. A five-digit serial and a null serial
        // both give 24.
        shadowOf(tm).setSimSerialNumber("89860000073456789012");
        shadowOf(tm).setSubscriberId("460021234567890");
        assertEquals("7", XcXxlActivity.getProvinceCity());
        shadowOf(tm).setSubscriberId("460011234567890");
        assertEquals("32", XcXxlActivity.getProvinceCity());
        shadowOf(tm).setSubscriberId(null);
        shadowOf(tm).setSimOperator("46003");
        assertEquals("32", XcXxlActivity.getProvinceCity());
        shadowOf(tm).setSimOperator("");
        shadowOf(tm).setSimSerialNumber("89860307123456789012");
        assertEquals(3, XcXxlActivity.mobileState());
        shadowOf(tm).setSimSerialNumber("89860");
        assertEquals("24", XcXxlActivity.getProvinceCity());
        shadowOf(tm).setSimSerialNumber(null);
        assertEquals("24", XcXxlActivity.getProvinceCity());
    }

    @Test
    public void clipboardAndBrowser() {
        XcXxlActivity game = open().get();
        // The copied text becomes the clipboard's first item. The browser jump starts an
        // ACTION_VIEW intent carrying the URL unchanged.
        XcXxlActivity.SendMsgToClipboard("邀请码 1234");
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("邀请码 1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        JsToNative.JumpToBrowser("https://h5.studio.example/more.html");
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://h5.studio.example/more.html", intent.getDataString());
    }

    @Test
    public void wxLoginSendsAuthAndSkipsNextInterstitial() {
        ActivityController<XcXxlActivity> controller = open();
        // WxLogin starts the WX auth request from the application with the userinfo scope. The
        // return to the app that follows sends no interstitial script.
        XcXxlActivity.WxLogin();
        assertEquals("snsapi_userinfo", shadowOf(app).getNextStartedActivity().getStringExtra("_wxapi_sendauth_req_scope"));
        restart(controller);
        assertEquals(0, evals().size());
    }

    @Test
    public void activePlayerFlagIsStored() {
        open();
        // The flag is kept under strActive in the permissdata preferences, the same key
        // LaunchFlowTest sets to route a launch through the splash screen.
        XcXxlActivity.GetGameHuoYuePlayer("1");
        assertEquals("1", app.getSharedPreferences("permissdata", 0).getString("strActive", null));
    }

    @Test
    public void offlineAdsFailThenLoadOnDemand() {
        // The current network is saved before goOffline so that it can be restored later in the
        // test.
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        goOffline();
        open();
        // Offline, the video reports failure to the game, and each of the two interstitial shows
        // logs a no-network failure instead of sending a close script. Once the network is back,
        // the video succeeds and the native ad loads on demand.
        XcXxlActivity.showVideoAd();
        XcXxlActivity.showInterstitialAd();
        assertEquals(Arrays.asList("AndroidCallJS('VideoFinishReturnfail')"), evals());
        XcXxlActivity.showInterstitialAd();
        assertEquals(2, count(XcXxlActivity.TAG, "AddIntervalShow onNoAD，eCode = -1, eMsg = no network: interstitial not loaded"));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        XcXxlActivity.showVideoAd();
        assertEquals("AndroidCallJS('VideoFinishReturn')", evals().get(1));
        XcXxlActivity.showNativeAd("");
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, XcXxlActivity.layout_Native.getVisibility());
        XcXxlActivity.hideNativeAd();
    }

    @Test
    public void updateDeclinedFailedOrCancelled() throws Exception {
        open();
        // The socket binds a free loopback port and is closed at once, so the URL points at a port
        // with nothing listening and every download fails.
        java.net.ServerSocket closed = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress());
        closed.close();
        String url = "http://127.0.0.1:" + closed.getLocalPort() + "/game.apk";
        XcXxlActivity.NeedUpdateApk(url);
        // Neutral declines the update with a cancel script. Positive sends the OK script, and the
        // failure toast is then polled for up to 50 × 100 ms because the download does not finish
        // within one looper idle. Neutral on the dialog shown after the failure sends another
        // cancel.
        pressOnLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("AndroidCallJS('NeedUpdateApkCallCancel')"), evals());

        XcXxlActivity.NeedUpdateApk(url);
        pressOnLatestDialog(DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 50 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        assertEquals("文件下载失败！", ShadowToast.getTextOfLatestToast());
        pressOnLatestDialog(DialogInterface.BUTTON_NEUTRAL);
        assertEquals(Arrays.asList("AndroidCallJS('NeedUpdateApkCallCancel')", "AndroidCallJS('NeedUpdateApkCallOk')",
                "AndroidCallJS('NeedUpdateApkCallCancel')"), evals());
    }

    /**
     * Idles the looper so the dialog exists, clicks the given button of the latest dialog, then
     * idles again so the click's scripts are logged before the caller reads them.
     */
    private static void pressOnLatestDialog(int button) {
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }
}

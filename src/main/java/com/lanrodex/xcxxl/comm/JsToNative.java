/*
 * Static entry points for script calls: the first three only write a log line, and the rest
 * forward to the activity held in act.
 */
package com.lanrodex.xcxxl.comm;

import android.util.Log;

import com.lanrodex.xcxxl.jw2.XcXxlActivity;

public class JsToNative {

    /**
     * Set this before GetPackageName, GetIMEI or JumpToBrowser runs; while it is null they throw
     * NullPointerException.
     */
    public static XcXxlActivity act;

    //微信登录
    public static void wxLogin() {
        Log.i("JS", "wxlogin===");
    }

    //点击播放视频
    public static void showVideoAd() {
        Log.i("JS", "JsToNative-----showVideoAd-----");
    }

    //横幅广告
    public static void showBannerAd() {
        Log.i("JS", "JsToNative-----showVideoAd-----");
    }

    public static void GetPackageName() {
        act.GetPackageNameT();
    }

    public static void GetIMEI() {
        act.GetIMEIT();
    }

    public static void JumpToBrowser(String url) {
        act.JumpToBrowserT(url);
    }
}

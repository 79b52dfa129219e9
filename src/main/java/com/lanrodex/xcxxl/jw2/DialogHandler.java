/*
 * Turns Message codes into actions on the game activity. handleMessage switches on msg.what and
 * does one of three things: calls a static or instance method of XcXxlActivity, shows the dialog
 * built by showExitDialog, or does nothing. Senders post a Message with one of the int codes
 * below, and for EXITGAME they put the dialog text in msg.obj. Every action reads
 * XcXxlActivity.act, so that field must be set before messages arrive. The handler must run on the
 * main looper because it creates and shows views.
 */
package com.lanrodex.xcxxl.jw2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * Dispatches dialog and ad commands to the game activity.
 */
public class DialogHandler extends Handler {
    // ===========================================================
    // Constants
    // ===========================================================

    public static final String TAG = "cocos2d-x debug info";

    /**
     * These codes are matched against msg.what. They must stay distinct, or the switch would not
     * compile, and any code without a case is ignored.
     */
    public static final int EXITGAME = 10000;
    public static final int ADDBANNERDOWN = 1007;//1007添加横幅广告底部
    public static final int HIDEBANNER = 1008;//1008隐藏横幅接口

    public static final int ADINTERVALSHOW = 10009;
    public static final int INITJDANDMM = 10010;
    public static final int ADDFRAMELAYOUT = 10011;

    public static final int SHOWVIVOLINK = 10012;
    public static final int ADDFRAMELAYOUTYSAD = 10013;
    public static final int ADSHIPIN = 10017;
    public static final int PLAYVIDEO = 10018;
    public static final int INITAD=10019;

    public static final int SHOWVIDEOAD = 10020;
    public static final int SHOWNATIVEAD = 10021;
    public static final int HIDENATIVEAD = 10022;
    public static final int ADFRAMELAYOUT = 10023;

    public static final int SHOWVIDEOADBYCLOSE = 10024;
    public static final int REMOVEBANNER = 10025;
    public static final int ADYSINTERVALSHOW = 10015;
    public static final int REMOVEYSAD = 10016;

    // ===========================================================
    // Methods for/from SuperClass/Interfaces
    // ===========================================================

    @Override
    public void handleMessage(Message msg) {
        // The base Handler's handleMessage does nothing, so all the work is in the switch. Codes
        // such as SHOWVIVOLINK, INITAD or PLAYVIDEO land in empty cases and are consumed without
        // effect.
        super.handleMessage(msg);
        switch (msg.what){
            case EXITGAME:
                showExitDialog((String)msg.obj);
                break;
            case ADDBANNERDOWN:
                XcXxlActivity.act.AddBannerDown();
                break;
            case SHOWVIVOLINK:
                break;
            case HIDEBANNER:
                XcXxlActivity.act.HideBanner();
                break;
            case ADINTERVALSHOW:
                XcXxlActivity.AddIntervalShow();
                break;
            case ADYSINTERVALSHOW:
                break;
            case ADDFRAMELAYOUT:
                XcXxlActivity.adFramelayout();
                break;
            case ADDFRAMELAYOUTYSAD:
            case ADSHIPIN:
                break;

            case PLAYVIDEO:
                break;
            case INITAD:

                break;
            case SHOWVIDEOAD:
                XcXxlActivity.act.RunShowVideo();break;

            case ADFRAMELAYOUT:XcXxlActivity.adFramelayout();break;
            case SHOWNATIVEAD:XcXxlActivity.AddNativeAdShow();break;
            case HIDENATIVEAD:XcXxlActivity.HideNativeAd();break;
            case SHOWVIDEOADBYCLOSE:XcXxlActivity.act.RunShowVideoByClose();break;
            case REMOVEBANNER:XcXxlActivity.act.RemoveBanner();break;
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================

    public void showExitDialog(String message) {
        Log.d(TAG,"66666666666666666666666666");
        // The dialog is anchored to XcXxlActivity.act, so it needs a live activity window. A null
        // message shows "Undefined error" instead.
        AlertDialog.Builder builder= new AlertDialog.Builder(XcXxlActivity.act);
        builder.setTitle("");
        builder.setMessage(message != null ? message : "Undefined error");

        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirm finishes the activity and then ends the whole process, so nothing after
                // this listener runs.
                XcXxlActivity.act.finish();
                System.exit(0);
            }
        });
        builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancel only closes the dialog and leaves the game running.
                dialog.dismiss();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }
}

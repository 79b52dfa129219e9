/*
 * Sets up the application, but only in the main process. It records itself in contextApp, starts
 * the ad library and pre-initialises analytics. AddStringTask performs the full analytics init
 * later, when the consent flow in PermissionActivity starts it.
 */
package com.lanrodex.xcxxl.jw2;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.AsyncTask;

import com.finder.ij.h.ADShow;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class MainApplication extends Application {
    public static MainApplication contextApp;

    @Override
    public void onCreate() {
        super.onCreate();
        String process = getPackageName();
        // Secondary processes return here, so in them contextApp stays null and no SDK is set up.
        if (!process.equals(getCurrentProcessName()))
            return;
        contextApp = this;
        ADShow.init(this);

        UMConfigure.preInit(this, null, null);
    }

    private String getCurrentProcessName() {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService
                (Context.ACTIVITY_SERVICE);
        // Scans running processes for this pid. If none matches, the result stays an empty string,
        // which never equals the package name.
        for (ActivityManager.RunningAppProcessInfo process : activityManager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

    public static class AddStringTask extends AsyncTask<Void, String, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            printInfo("doInBackground");
            return null;
        }

        @Override
        protected void onPreExecute() {
            printInfo("onPreExecute");
            super.onPreExecute();
            // onPreExecute runs on the thread that calls execute, before the background step. It
            // reads contextApp, so the task must be executed in the main process after onCreate.
            UMConfigure.init(contextApp, null, null, 1, null);
            MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        }

        @Override
        protected void onPostExecute(Void result) {
            printInfo("onPostExecute");
        }

        private void printInfo(String info) {

        }
    }
}

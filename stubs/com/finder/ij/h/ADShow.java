// Stand-in for the ad SDK (not served; an ad service is not rebuilt here). No ad is fetched: a load
// answers later on the main thread's queue, onSuccess when the device has an active network, else
// onError; what an ad would show is written to the log under TAG.
package com.finder.ij.h;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import java.util.function.Consumer;

public class ADShow {
    public static final String TAG = "ADShow";
    private static ADShow instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private ADShow(Context context) {
        this.context = context;
    }

    public static void init(Context context) {
        instance = new ADShow(context.getApplicationContext());
    }

    public static ADShow getInstance() {
        return instance;
    }

    public ADSplash addSplash(Activity activity, ViewGroup container, View skipView, int n, ADSplashListener listener) {
        ADSplash splash = new ADSplash(listener);
        splash.load();
        return splash;
    }

    public ADInterstitial addInterstitial(Activity activity, boolean visible, ADListener listener) {
        ADInterstitial interstitial = new ADInterstitial(listener);
        interstitial.load();
        return interstitial;
    }

    public ADReward addRewardVideo(Activity activity, boolean visible, ADRewardListener listener) {
        return new ADReward("reward video", listener);
    }

    public ADReward addRewardVideo(Activity activity, boolean visible, String name, ADRewardListener listener) {
        return new ADReward("reward video " + name, listener);
    }

    public ADBanner addBanner(Activity activity, BannerPosition position, int n, boolean visible, ADListener listener) {
        return new ADBanner(visible, listener);
    }

    public ADNativeCustom addNativeCustom(Activity activity, int width, int height, ViewGroup container,
                                          boolean b1, boolean b2, int n, String name, ADNativeCustomListener listener) {
        return new ADNativeCustom(listener);
    }

    /** One ad: load() answers on the main thread's queue, never inside the call. */
    abstract class Ad {
        final String name;
        private final Consumer<ADError> onError;

        Ad(String name, Consumer<ADError> onError) {
            this.name = name;
            this.onError = onError;
        }

        void load() {
            handler.post(() -> {
                NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                        .getActiveNetworkInfo();
                if (info != null && info.isConnected()) {
                    Log.d(TAG, name + " loaded");
                    onLoaded();
                } else {
                    onError.accept(new ADError(-1, "no network: " + name + " not loaded"));
                }
            });
        }

        void show(Runnable then) {
            Log.d(TAG, name + " shown");
            handler.post(then);
        }

        public void setVisible(boolean visible) {
            Log.d(TAG, name + (visible ? " visible" : " hidden"));
        }

        abstract void onLoaded();
    }

    public class ADSplash extends Ad {
        private final ADSplashListener listener;

        ADSplash(ADSplashListener listener) {
            super("splash", listener::onError);
            this.listener = listener;
        }

        void onLoaded() {
            listener.onSuccess();
            show(listener::onDismissed);
        }
    }

    public class ADInterstitial extends Ad {
        private final ADListener listener;

        ADInterstitial(ADListener listener) {
            super("interstitial", listener::onError);
            this.listener = listener;
        }

        public void show() {
            show(listener::onClose);
        }

        void onLoaded() {
            listener.onSuccess();
        }
    }

    public class ADReward extends Ad {
        private final ADRewardListener listener;
        private boolean showWhenLoaded;

        ADReward(String name, ADRewardListener listener) {
            super(name, listener::onError);
            this.listener = listener;
        }

        public void loadAd(boolean showWhenLoaded) {
            this.showWhenLoaded = showWhenLoaded;
            load();
        }

        public void showAd() {
            show(() -> {
                listener.onReward();
                listener.onClose();
            });
        }

        void onLoaded() {
            listener.onSuccess();
            if (showWhenLoaded) {
                showAd();
            }
        }
    }

    public class ADBanner extends Ad {
        private final ADListener listener;

        ADBanner(boolean visible, ADListener listener) {
            super("banner", listener::onError);
            this.listener = listener;
            setVisible(visible);
        }

        public void loadAd() {
            load();
        }

        public void setRefresh(int seconds) {
            Log.d(TAG, name + " refreshes every " + seconds + " s");
        }

        public void removeBanner() {
            Log.d(TAG, name + " removed");
        }

        void onLoaded() {
            listener.onSuccess();
        }
    }

    public class ADNativeCustom extends Ad {
        private final ADNativeCustomListener listener;

        ADNativeCustom(ADNativeCustomListener listener) {
            super("native ad", listener::onError);
            this.listener = listener;
        }

        public void loadAd(int n) {
            load();
        }

        void onLoaded() {
            listener.onSuccess();
        }
    }
}

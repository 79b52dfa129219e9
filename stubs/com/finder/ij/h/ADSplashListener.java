// Stand-in for the ad SDK (not served; an ad service is not rebuilt here).
package com.finder.ij.h;

public interface ADSplashListener {
    void onSuccess();

    void onError(ADError error);

    void onDismissed();

    void onTick(long millisUntilFinished);

    void onClicked();
}

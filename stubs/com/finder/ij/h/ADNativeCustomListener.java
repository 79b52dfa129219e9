// Stand-in for the ad SDK (not served; an ad service is not rebuilt here).
package com.finder.ij.h;

import android.view.View;

public interface ADNativeCustomListener {
    void onSuccess();

    void onError(ADError error);

    void onClose(int position, View view);
}

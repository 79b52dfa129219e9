// Stand-in for the ad SDK (not served; an ad service is not rebuilt here).
package com.finder.ij.h;

public enum BannerPosition {
    BOTTOM
}

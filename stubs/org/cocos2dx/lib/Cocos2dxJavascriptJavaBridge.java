// Stand-in for the cocos2d-x engine's script bridge (the engine is not served and is not rebuilt here).
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {
    public static final String TAG = "Cocos2dxJavascriptJavaBridge";

    /** No script engine runs here: the script that the game would receive is written to the log. */
    public static void evalString(String value) {
        Log.i(TAG, value);
    }
}

// Stand-in for the Cocos2d-x engine's JavaScript bridge, which is not rebuilt here: no script runs;
// each one is logged under this class's name, so that a run can read what JavaScript received.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxJavascriptJavaBridge {

    public static int evalString(String value) {
        Log.i("Cocos2dxJavascriptJavaBridge", value);
        return 0;
    }
}

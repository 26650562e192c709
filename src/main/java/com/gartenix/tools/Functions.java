package com.gartenix.tools;

import com.gartenix.NewAppActivity;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class Functions {

    /**
     * Hands a result to the game's JavaScript: on the engine's GL thread it calls the global
     * callJsCallback(id, result), the result quoted as a JavaScript string literal.
     */
    public static void callJsCallback(NewAppActivity activity, int callback, String result) {
        // quote escapes quotes, backslashes and line breaks, so any result stays one literal:
        // {"a":1} becomes "{\"a\":1}".
        final String script = "callJsCallback(" + callback + "," + JSONObject.quote(result) + ");";
        activity.runOnGLThread(new Runnable() {
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(script);
            }
        });
    }
}

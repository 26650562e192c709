package com.gartenix.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.gartenix.NewAppActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Each job of the bridge, called as the engine calls it, read where JavaScript receives it. */
@RunWith(RobolectricTestRunner.class)
public class BonusSlotsFacebookTest {

    private NewAppActivity activity;

    @Before
    public void setUp() {
        LoginManager.getInstance().logOut();
        GraphRequest.GRAPH.clear();
        activity = Robolectric.setupActivity(NewAppActivity.class);
    }

    /** The scripts that JavaScript received, in order. */
    private static List<String> scripts() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge")) {
            scripts.add(item.msg);
        }
        return scripts;
    }

    @Test
    public void startLaunchesTheGameAndAnswersJavaScript() {
        assertEquals("com.gartenix", activity.getPackageName());
        BonusSlotsFacebook.bSgetCurrentData(7);
        assertEquals("[callJsCallback(7,\"{}\");]", scripts().toString());
    }
}

// Stand-in for the Facebook SDK, which is not rebuilt here: no login screen. A login starts an
// activity for result whose Intent names the permissions asked for in EXTRA_PERMISSIONS; the
// person's answer comes back as that activity's result. RESULT_OK with EXTRA_USER_ID and the
// granted EXTRA_PERMISSIONS logs that user in; RESULT_OK without a user id is an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_USER_ID = "com.facebook.login.USER_ID";
    public static final String EXTRA_PERMISSIONS = "com.facebook.login.PERMISSIONS";
    public static final int LOGIN_REQUEST_CODE = 0x0fb0;
    private static final long TOKEN_LIFETIME_MILLIS = TimeUnit.DAYS.toMillis(60);

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(LOGIN_REQUEST_CODE, new CallbackManager.ResultHandler() {
            public boolean onActivityResult(int resultCode, Intent data) {
                return finishLogin(resultCode, data, callback);
            }
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        startLogin(activity, permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    /**
     * Unlike the SDK, which opens its own login activity, this stub starts a bare ACTION_LOGIN
     * intent whose result the caller must supply.
     */
    private void startLogin(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN);
        intent.putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, LOGIN_REQUEST_CODE);
    }

    private boolean finishLogin(int resultCode, Intent data, FacebookCallback<LoginResult> callback) {
        if (resultCode == Activity.RESULT_CANCELED) {
            callback.onCancel();
            return true;
        }
        String userId = data == null ? null : data.getStringExtra(EXTRA_USER_ID);
        if (resultCode != Activity.RESULT_OK || userId == null) {
            callback.onError(new FacebookException("login failed: no user id"));
            return true;
        }
        List<String> granted = data.getStringArrayListExtra(EXTRA_PERMISSIONS);
        Set<String> permissions = granted == null ? new HashSet<String>() : new HashSet<>(granted);
        // Unlike the SDK, whose token comes from the server, this token takes the user id and
        // permissions from the result and expires 60 days later.
        AccessToken.setCurrentAccessToken(new AccessToken(userId, permissions,
                new Date(System.currentTimeMillis() + TOKEN_LIFETIME_MILLIS)));
        Profile.setCurrentProfile(new Profile(userId));
        callback.onSuccess(new LoginResult());
        return true;
    }
}

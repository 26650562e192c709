/*
 * Connects the game's script callbacks to the Facebook Android SDK for login, logout, profile and
 * avatar lookups, friend lists, a signing-key hash and posting to the user's feed. Each method
 * that takes an int callback answers later by passing a string to Functions.callJsCallback with
 * that id and mainActivity, not by return value. All state is static. bSonActivityCreate must run
 * first to set the context, activity and CallbackManager, and the host activity must forward
 * onActivityResult to bSonActivityResult, or login results never reach the registered handlers.
 * When a request needs a permission the token lacks, a login through LoginManager starts, and the
 * login callback resumes the original request.
 */
package com.gartenix.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import com.gartenix.NewAppActivity;
import com.gartenix.tools.Functions;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.ShareDialog;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static members, so one login state, one activity and one callback manager serve the
 * whole process; each method reads the token fresh from AccessToken.getCurrentAccessToken instead
 * of keeping one.
 */
public class BonusSlotsFacebook {

    private static Context context = null; //本类所对应的activity对象
    /**
     * Used to host logins, to run work on the UI thread, and as the target of every script reply;
     * it is null until bSonActivityCreate runs.
     */
    private static NewAppActivity mainActivity = null;

    private static CallbackManager callbackManager = null; //facebook调用时回掉函数
    private static ShareDialog shareDialog = null;
    /**
     * Must be called before any other method. It stores the context and activity and creates the
     * CallbackManager that every login flow below registers with.
     */
    public static void bSonActivityCreate( Context con,NewAppActivity act) {
        context = con;
        mainActivity = act;
        // Each call creates a fresh manager, so handlers registered on an earlier manager stop
        // receiving results.
        callbackManager = CallbackManager.Factory.create();

    }

    @SuppressWarnings("unused")
    public static void bSonActivityResult(int requestCode,int resultCode,Intent data) {
        // Without this forward the SDK never learns how the login activity ended, so none of the
        // FacebookCallback handlers fire and the pending script callback gets no reply. It throws
        // if bSonActivityCreate has not run, since callbackManager is then null.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Replies with the friends response body as a JSON string, or with an empty data list when the
     * response has no JSON body. It needs a current, unexpired token that holds user_friends.
     */
    public static void bSgetGameFriendsList(final int size, final int callback){
        if(!bSisPermissionGranted("user_friends")){
            Log.d("bonus slots", "no user_friends permission");
            // The login flow calls this method again on success if the permission was granted,
            // and answers "failed" if it was declined.
            bSloginWithFriendsPermissionGame(size,callback);
            return;
        }else{
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(accessToken == null){
                Functions.callJsCallback(mainActivity, callback, "failed");
                return;
            }else {
                GraphRequest graphRequest = GraphRequest.newMyFriendsRequest(
                        accessToken,
                        new GraphRequest.GraphJSONArrayCallback() {
                            @Override
                            public void onCompleted(JSONArray jsonArray, GraphResponse response) {

                                // Sends the full response body rather than only the jsonArray
                                // argument, so the script sees everything Graph returned.
                                JSONObject jsonObject = response.getJSONObject();
                                if (jsonObject!=null) {
                                    Functions.callJsCallback(mainActivity, callback, jsonObject.toString());
                                }
                                else{
                                    // Keeps the reply in the same shape as a successful one, with
                                    // an empty data array, so the script can read data without a
                                    // separate error check.
                                    String data="{\"data\": []}";
                                    Functions.callJsCallback(mainActivity, callback, data);
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                // Requests square pictures with the given edge. For example, size 100 gives
                // picture.width(100).height(100),name.
                String fields= "picture.width("+Integer.toString(size)+").height("+Integer.toString(size)+"),name";
                parameters.putString("fields", fields);
                graphRequest.setParameters(parameters);
                // Runs asynchronously, so this method returns at once and the reply arrives later
                // through the callback above.
                graphRequest.executeAsync();
            }
        }

    }
    /**
     * Follows the same flow as bSgetGameFriendsList, but for the invitable_friends Graph path with
     * a plain Callback. A missing permission goes through bSloginWithFriendsPermissionInvitable,
     * which answers "failed" on cancel, error or decline.
     */
    public static void bSgetInvitableFriendsList(final int size, final int callback){
        if(!bSisPermissionGranted("user_friends")){
            Log.d("bonus slots", "no user_friends permission");
            bSloginWithFriendsPermissionInvitable(size,callback);
            return;
        }else{
            AccessToken accessToken = AccessToken.getCurrentAccessToken();
            if(accessToken == null){
                Functions.callJsCallback(mainActivity, callback, "failed");
                return;
            }else {
                GraphRequest graphRequest = GraphRequest.newGraphPathRequest(
                        accessToken,
                        "/me/invitable_friends",
                        new GraphRequest.Callback() {
                            @Override
                            public void onCompleted(GraphResponse response) {

                                JSONObject jsonObject = response.getJSONObject();
                                if (jsonObject!=null) {
                                    Functions.callJsCallback(mainActivity, callback, jsonObject.toString());
                                }
                                else{
                                    String data="{\"data\": []}";
                                    Functions.callJsCallback(mainActivity, callback, data);
                                }
                            }
                        });

                Bundle parameters = new Bundle();
                String fields= "picture.width("+Integer.toString(size)+").height("+Integer.toString(size)+"),name";
                parameters.putString("fields", fields);
                graphRequest.setParameters(parameters);
                graphRequest.executeAsync();
            }
        }

    }

    /**
     * Registers the login handler before starting the login, because the SDK hands the result to
     * whatever is registered on callbackManager when bSonActivityResult runs. It runs on the UI
     * thread because the login starts an activity from mainActivity.
     */
    private static void bSloginWithFriendsPermissionGame(final int size, final int callback) {
        mainActivity.runOnUiThread(new Runnable(){
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                // Checks again after success because the user can accept the login
                                // yet decline user_friends. Only when the permission is granted
                                // does it retry, and the retry then finds the permission and goes
                                // straight to the Graph request.
                                if (bSisPermissionGranted("user_friends")) {
                                    bSgetGameFriendsList(size,callback);
                                } else {
                                    Functions.callJsCallback(mainActivity,callback, "failed");
                                }
                            }

                            @Override
                            public void onCancel() {
                                Functions.callJsCallback(mainActivity,callback, "failed");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Functions.callJsCallback(mainActivity,callback, "failed");
                            }
                        });
                // Cancel, error and a declined permission all answer "failed", so each request
                // gets exactly one reply.
                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
            }
        });
    }
    /**
     * Mirrors bSloginWithFriendsPermissionGame, but resumes bSgetInvitableFriendsList on success.
     */
    private static void bSloginWithFriendsPermissionInvitable(final int size, final int callback) {
        mainActivity.runOnUiThread(new Runnable(){
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                if (bSisPermissionGranted("user_friends")) {
                                    bSgetInvitableFriendsList(size,callback);
                                } else {
                                    Functions.callJsCallback(mainActivity,callback, "failed");
                                }
                            }

                            @Override
                            public void onCancel() {
                                Functions.callJsCallback(mainActivity,callback, "failed");
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Functions.callJsCallback(mainActivity,callback, "failed");
                            }
                        });
                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
            }
        });
    }

    /**
     * Returns the Base64 text of a SHA digest of the app's signing certificate bytes. With several
     * signatures, each one is logged but only the last one's key is returned. It returns an empty
     * string if the package lookup or the digest algorithm fails, and it needs bSonActivityCreate
     * to have set context.
     */
    public static String bSfacebookHash() {
        String key = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds line breaks to the encoded text, including a trailing
                // newline, so the returned key ends with one.
                key = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("BonusFacebook KeyHash:", key);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
        return key;
    }


    /**
     * Replies with the current user's profile by calling bSgetProfile on the UI thread. An
     * exception thrown while starting the request is only printed and is not reported to the
     * script.
     */
    public static void bSgetCurrentData(final int callback) {
        mainActivity.runOnUiThread(new Runnable(){
            public void run() {
                try {
                    bSgetProfile(callback);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs out first so each call starts a fresh login asking for public_profile and email. On
     * success it replies with the profile from bSgetProfile; on cancel or error it replies with
     * the empty JSON object "{}".
     */
    public static void bSlogin(final int callback) {

        Log.i("bonus slots","Enter facebookLogin  "+mainActivity );
        mainActivity.runOnUiThread(new Runnable(){
            public void run() {

                try {

                    // Clearing the old token here means a cancelled or failed login leaves the
                    // user logged out, and bSisLogin then returns false.
                    LoginManager.getInstance().logOut();

                    LoginManager.getInstance().registerCallback(callbackManager,
                            new FacebookCallback<LoginResult>() {
                                @Override
                                public void onSuccess(LoginResult loginResult) {
                                    Log.i("bonus slots","BonusSlotsFacebook bSlogin success");
                                    bSgetProfile(callback);
                                }

                                @Override
                                public void onCancel() {  //登陆取消，失败和取消处理一样
                                    Log.i("bonus slots","BonusSlotsFacebook bSlogin cancel");
                                    JSONObject profile = new JSONObject();
                                    Functions.callJsCallback(mainActivity,callback, profile.toString());
                                }

                                @Override
                                public void onError(FacebookException exception) {
                                    Log.i("bonus slots","BonusSlotsFacebook bSlogin error");
                                    JSONObject profile = new JSONObject();
                                    Functions.callJsCallback(mainActivity,callback, profile.toString());
                                }
                            });
                }catch (Exception e){
                    e.printStackTrace();
                }

                // Placed outside the try, so the login still starts even if registering the
                // handler threw. Registration comes first so that a normal result has a handler
                // waiting.
                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("public_profile","email"));

            }
         });

    }
    //把获得用户信息作为单独的函数，此时必须已经是登陆状态
    private static String bSgetUserInfo(Profile profile) {

        // The caller must pass a non-null Profile. Any getter that returns null leaves its key
        // out, because JSONObject.put with a null value removes that key.
        JSONObject json= new JSONObject();
        try {
            json.put("id", profile.getId());
            json.put("name", profile.getName());
            json.put("firstName", profile.getFirstName());
            json.put("lastName", profile.getLastName());
            json.put("middleName", profile.getMiddleName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Replies with avatar info for userFacebookId. If that id matches the logged-in user's id, the
     * reply is the data object from a Graph picture request. Otherwise it is a fixed 200-by-200
     * default whose url is a large-picture Graph path built from the given id.
     */
    public static  void bSgetFacebookAvatarUrl(final String userFacebookId, final int callback){
        GraphRequest graphRequest = GraphRequest.newMeRequest(
                AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject jsonObject, GraphResponse response) {
                        // Built first so every failure path below, including an exception from a
                        // missing id or body, can reply with the same default.
                        final JSONObject defaultAvatarInfo = new JSONObject();
                        try {
                            final int defaultHeight = 200;
                            final int defaultWidth = 200;
                            defaultAvatarInfo.put("height", defaultHeight);
                            defaultAvatarInfo.put("is_silhouette", false);
                            String defaultUrl = "https://graph.facebook.com/" + userFacebookId + "/picture?type=large";
                            defaultAvatarInfo.put("url", defaultUrl);
                            defaultAvatarInfo.put("width", defaultWidth);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (response == null) {
                            Log.i("bonus slots", "BonusSlotsFacebookGetUserId response == null");
                        }
                        if (response.getError() != null) {
                            Log.i("bonus slots", "BonusSlotsFacebookGetUserId response.getError" + response.getError());
                        }
                        JSONObject responseJsonObject = response.getJSONObject();
                        if (responseJsonObject == null) {
                            Log.i("bonus slots", "BonusSlotsFacebookGetUserId jsonObject == null");
                        }
                        try {
                            // getString throws when the body lacks an id; that lands in the outer
                            // catch, which sends the default.
                            String userId = responseJsonObject.getString("id");
                            // Only the logged-in user's own picture is fetched with the token. Any
                            // other id gets the default without a second request.
                            if (!userId.equals(userFacebookId)) {
                                Functions.callJsCallback(mainActivity, callback, defaultAvatarInfo.toString());
                            } else {
                                Log.i("bonus slots", "BonusSlotsFacebook UserId " + userId);
                                Bundle params = new Bundle();
                                // With redirect set to false, Graph returns JSON describing the
                                // picture instead of the image itself, so the data object can be
                                // read below.
                                params.putBoolean("redirect", false);
                                params.putString("height", "200");
                                params.putString("type", "normal");
                                params.putString("width", "200");
                                GraphRequest request = new GraphRequest(
                                        AccessToken.getCurrentAccessToken(),
                                        "/" + userId + "/picture",
                                        params,
                                        HttpMethod.GET,
                                        new GraphRequest.Callback() {
                                            public void onCompleted(GraphResponse response) {
                                                if (response == null) {
                                                    Log.i("bonus slots", "BonusSlotsFacebook response == null");
                                                }
                                                if (response.getError() != null) {
                                                    Log.i("bonus slots", "BonusSlotsFacebook response.getError" + response.getError());
                                                }
                                                JSONObject responseJsonObject = response.getJSONObject();
                                                if (responseJsonObject == null) {
                                                    Log.i("bonus slots", "BonusSlotsFacebook responseJsonObject == null");
                                                }
                                                try {
                                                    // Sends the whole data object, not just avatarUrl.
                                                    // The url is read first so that a missing url throws
                                                    // and the reply falls back to the default.
                                                    JSONObject data = responseJsonObject.getJSONObject("data");
                                                    String avatarUrl = data.getString("url");
                                                    Functions.callJsCallback(mainActivity, callback, data.toString());
                                                    Log.i("bonus slots", "BonusSlotsFacebook 用户头像获取完毕 avatarUrl:" + avatarUrl);
                                                } catch (Exception e) {
                                                    Functions.callJsCallback(mainActivity, callback, defaultAvatarInfo.toString());
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                                request.executeAsync();
                            }
                        } catch (Exception e) {
                            Functions.callJsCallback(mainActivity, callback, defaultAvatarInfo.toString());
                            e.printStackTrace();
                        }

                    }
                });
        graphRequest.executeAsync();
    }

    /*获取登陆后的个人信息(多个，详见下面的parameters)   */
    private static void bSgetProfile(final int callback) {
        // With no token or a failed request, the callback gets "{}", so the caller always hears back.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            JSONObject user=new JSONObject();
            Functions.callJsCallback(mainActivity, callback, user.toString());
        }else{
            GraphRequest request = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject user, GraphResponse response) {
                            Log.i("bonus slots", response.toString() );
                            Functions.callJsCallback(mainActivity ,callback, user == null ? "{}" : user.toString()); //这个是string数据
                        }
                    });

            Bundle parameters = new Bundle();
            // The JSON handed to the script carries only the fields requested here that Graph
            // returns for this token.
            parameters.putString("fields", "id, name, first_name, last_name, email, gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }

    }

    //这个是用来返回获得头像的链接
    public static String bSgetProfilePicURI(final int width, final int height) {
        // Returns an empty string when there is no current Profile, so callers must treat "" as no
        // picture. The URI is only built by the SDK here; no image is fetched.
        Profile profile = Profile.getCurrentProfile();
        if (profile == null) {
            return "";
        }
        return profile.getProfilePictureUri(width,height).toString();

    }

    public static boolean bSisLogin() {
        // Checks only that a token exists. Unlike bSisPermissionGranted, it does not test expiry,
        // so an expired token still reports true.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if(accessToken == null){
            return false;
        }
        return true;
    }

    /*
    检查permission的能力
     */

    private static boolean bSisPermissionGranted(String permission) {
        // All three conditions must hold: a token exists, it has not expired, and its granted set
        // contains the named permission. If any one fails, the method returns false.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken != null && !accessToken.isExpired() &&
                accessToken.getPermissions().contains(permission)) {
            return true;
        }
        return false;
    }

    /*
    publish_actions权限检查
     */
    private static void bSloginWithPublishPermission(final Bundle params,final int callback) {

        // Every outcome, including cancel and error, continues to bSshare. bSshare replies "0"
        // when publish_actions is still missing, so the script gets exactly one answer either way.
        mainActivity.runOnUiThread(new Runnable(){
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager,
                        new FacebookCallback<LoginResult>() {
                            @Override
                            public void onSuccess(LoginResult loginResult) {
                                Log.i("bonus slots",
                                        "BonusSlotsFacebook bSlogin with public_actions success");
                                bSshare(params,callback);
                            }

                            @Override
                            public void onCancel() {
                                Log.i("bonus slots",
                                        "BonusSlotsFacebook bSlogin with public_actions cancel");
                                bSshare(params,callback);
                            }

                            @Override
                            public void onError(FacebookException exception) {
                                Log.i("bonus slots",
                                        "BonusSlotsFacebook bSlogin with public_actions error");
                                bSshare(params,callback);
                            }
                        });
                // Publish permissions go through logInWithPublishPermissions, which is separate
                // from the read-permission logins used elsewhere in this class.
                LoginManager.getInstance().logInWithPublishPermissions(
                        mainActivity, Arrays.asList("publish_actions"));
            }
        });
    }
    /*
    facebook分享具体功能
     */

    private static void bSshare(final Bundle params,final int callback) {//失败、异常、取消了也得返回

        // Checked again here because bSloginWithPublishPermission calls this method after any
        // login outcome, including cancel and error.
        if(!bSisPermissionGranted("publish_actions")){

            Functions.callJsCallback(mainActivity,callback, "0");
            return;
        }
        Log.d("bonus slots", "call bSshare");
        Log.d("bonus slots", params.toString());

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Log.d("bonus slots", accessToken.getPermissions().toString());

        GraphRequest graphRequest = new GraphRequest(
                accessToken,
                "/me/feed",
                params,
                HttpMethod.POST,
                new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        Log.d("bonus slots", response.toString());
                        // Any Graph error gives "0" and otherwise the reply is "1". "0" is the
                        // same code used for a missing permission and for bad input in bSpost.
                        String isShared = (response.getError() != null) ? "0" : "1";
                        Functions.callJsCallback(mainActivity,callback, isShared);
                    }
                }
        );
        graphRequest.executeAsync();
    }

    /*
    facebook 分享入口
     */
    //传进来的是一串json字符串，把它转换为了fb要的bundle部分
    public static void bSpost(String data,final int callback) {

        Log.d("bonus slots", "call bSpost");

        // Filled with the six keys read from the JSON and then posted as the feed parameters.
        Bundle params = new Bundle();

        try{
            // A string that is not valid JSON throws here and is answered "0", the same as a
            // missing key.
            JSONObject jData = new JSONObject(data);
            // getString throws on the first missing key; then nothing is posted and the callback
            // gets "0".
            String link = jData.getString("link");
            params.putString("link",link);

            String message = jData.getString("message");//最上部的文字
            params.putString("message",message);
            String title = jData.getString("title");//显示的链接之前的标题
            params.putString("title",title);
            String description = jData.getString("description"); //显示在链接下面的描述文字
            params.putString("description",description);
            String caption = jData.getString("caption"); //显示的链接网址(开头)
            params.putString("caption",caption);
            String picture = jData.getString("picture");
            params.putString("picture",picture);

        }catch (Exception e){
            Functions.callJsCallback(mainActivity,callback, "0");
            return;
        }

        //先检查
        if(!bSisPermissionGranted("publish_actions")){
            Log.d("bonus slots", "no permission");
            // The params are carried into the login flow so the post can resume after the
            // permission prompt without parsing the JSON again.
            bSloginWithPublishPermission(params,callback);
        }else{
            Log.d("bonus slots", "bSpost");
            bSshare(params,callback);
        }
    }

    /**
     * Logs out on the UI thread, and the script gets no reply.
     */
    public static void bSlogout(final int callback) {

        mainActivity.runOnUiThread(new Runnable(){
            public void run() {
                LoginManager.getInstance().logOut();
                Log.i("bonus slots", "BonusSlotsFacebook Logout");
            }
       });

    }

}

/*
 * Runs BonusSlotsFacebook inside a Robolectric NewAppActivity, where GraphRequest answers from its
 * static GRAPH map, a login screen is an activity result the test supplies, and each answer to
 * JavaScript is a log line under the bridge's tag. setUp resets the static login state and graph,
 * then builds the activity. A test calls a bridge method with a callback id, answers any login it
 * opened with answerLogin, then reads answers(). Order matters: answerLogin needs a login already
 * started, and answers() only sees replies already delivered.
 */
package com.gartenix.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.util.Base64;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.gartenix.NewAppActivity;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/**
 * Each job of the bridge, called as the engine calls it, with the login screen's answer delivered
 * to NewAppActivity as an activity result and each answer read where JavaScript receives it.
 */
@RunWith(RobolectricTestRunner.class)
public class BonusSlotsFacebookTest {

    /**
     * Matches one logged script: callJsCallback(7,"{}"); gives group 1 "7" and group 2 "{}" still
     * in quotes, as Functions.callJsCallback quoted it; the greedy group runs to the final ");",
     * so a result containing ");" still fits.
     */
    private static final Pattern SCRIPT = Pattern.compile("callJsCallback\\((\\d+),(.*)\\);");
    /**
     * PROFILE, FRIENDS and INVITABLE hold no '/' and no numbers, so their text is exactly what
     * org.json on Android writes back after parsing in key order, which lets tests compare answers
     * to these literals.
     */
    private static final String PROFILE =
            "{\"id\":\"42\",\"name\":\"Ann Lee\",\"first_name\":\"Ann\",\"last_name\":\"Lee\",\"email\":\"ann@example.com\"}";
    private static final String FRIENDS = "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"},{\"id\":\"8\",\"name\":\"Cy\"}]}";
    private static final String INVITABLE = "{\"data\":[{\"id\":\"9\",\"name\":\"Di\"},{\"id\":\"10\",\"name\":\"Ed\"}]}";
    /**
     * PICTURE has slashes, which Android's org.json writes back as \/, so the avatar test compares
     * against new JSONObject(PICTURE) instead of this text.
     */
    private static final String PICTURE = "{\"url\":\"https://example.com/ann.jpg\",\"width\":200,\"height\":200}";

    private NewAppActivity activity;
    private int answersRead;

    @Before
    public void setUp() throws Exception {
        // AccessToken's current token and Profile's current profile are static and would outlive a
        // test, so each test starts logged out.
        LoginManager.getInstance().logOut();
        // GRAPH is static too: a post stored under /42/feed by one test would otherwise remain for
        // the next.
        GraphRequest.GRAPH.clear();
        GraphRequest.GRAPH.put("/42", new JSONObject(PROFILE));
        GraphRequest.GRAPH.put("/42/friends", new JSONObject(FRIENDS));
        GraphRequest.GRAPH.put("/42/invitable_friends", new JSONObject(INVITABLE));
        GraphRequest.GRAPH.put("/42/picture", new JSONObject().put("data", new JSONObject(PICTURE)));
        // setup() takes the activity through onCreate, so bSonActivityCreate has run before any
        // test calls the bridge.
        activity = Robolectric.buildActivity(NewAppActivity.class).setup().get();
    }

    /** The answers that JavaScript received since the last call, each as "callback id=result". */
    private List<String> answers() throws Exception {
        // Runs the callbacks that GraphRequest.executeAsync posted to the main looper; their
        // answers are not logged before this.
        shadowOf(Looper.getMainLooper()).idle();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Cocos2dxJavascriptJavaBridge");
        List<String> answers = new ArrayList<>();
        for (ShadowLog.LogItem item : logs.subList(answersRead, logs.size())) {
            Matcher call = SCRIPT.matcher(item.msg);
            assertTrue(item.msg, call.matches());
            // Wrapping the quoted literal in brackets lets JSONArray undo JSONObject.quote: group
            // 2 "{}" in quotes parses to the string {} and gives "7={}".
            answers.add(call.group(1) + "=" + new JSONArray("[" + call.group(2) + "]").getString(0));
        }
        answersRead = logs.size();
        return answers;
    }

    /** Answers the login screen that the code opened; returns the permissions it asked for. */
    private List<String> answerLogin(int resultCode, String userId, String... granted) {
        // The code under test must have started a login; otherwise this is null and reading its
        // intent throws NullPointerException.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent();
        // Without a user id the result carries no extras: RESULT_CANCELED then reaches onCancel,
        // and RESULT_OK reaches onError in LoginManager.finishLogin.
        if (userId != null) {
            result.putExtra(LoginManager.EXTRA_USER_ID, userId);
            result.putStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS, new ArrayList<>(Arrays.asList(granted)));
        }
        // Delivers the reply to NewAppActivity.onActivityResult with the login's request code,
        // which passes it to bSonActivityResult and so to the login callback.
        shadowOf(activity).receiveResult(login.intent, resultCode, result);
        return login.intent.getStringArrayListExtra(LoginManager.EXTRA_PERMISSIONS);
    }

    private void logIn(String... granted) throws Exception {
        // Callback id 99 belongs to no assertion; the answers() call below reads and discards its
        // answer, so later calls see only their own.
        BonusSlotsFacebook.bSlogin(99);
        answerLogin(Activity.RESULT_OK, "42", granted);
        answers();
    }

    @Test
    public void startLaunchesTheGameAndAnswersJavaScript() throws Exception {
        assertEquals("com.gartenix", activity.getPackageName());
        BonusSlotsFacebook.bSgetCurrentData(7);
        assertEquals(Arrays.asList("7={}"), answers());
    }

    @Test
    public void loginAnswersTheProfileOrAnEmptyObject() throws Exception {
        BonusSlotsFacebook.bSlogin(1);
        assertEquals(Arrays.asList("public_profile", "email"), answerLogin(Activity.RESULT_OK, "42", "public_profile", "email"));
        assertEquals(Arrays.asList("1=" + PROFILE), answers());

        BonusSlotsFacebook.bSlogin(2);
        // bSlogin ends the current session before its screen is answered, so user 42 from callback
        // 1 is no longer logged in.
        assertFalse(BonusSlotsFacebook.bSisLogin());
        answerLogin(Activity.RESULT_CANCELED, null);
        BonusSlotsFacebook.bSlogin(3);
        answerLogin(Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("2={}", "3={}"), answers());
        BonusSlotsFacebook.bSlogin(4);
        // User 43 logs in but has no object in GRAPH, so the profile answer is {} again.
        answerLogin(Activity.RESULT_OK, "43", "public_profile");
        assertEquals(Arrays.asList("4={}"), answers());
    }

    @Test
    public void currentDataIsTheLoggedInProfile() throws Exception {
        logIn("public_profile");
        BonusSlotsFacebook.bSgetCurrentData(4);
        assertEquals(Arrays.asList("4=" + PROFILE), answers());
    }

    @Test
    public void isLoginFollowsLoginAndLogout() throws Exception {
        assertFalse(BonusSlotsFacebook.bSisLogin());
        logIn("public_profile");
        assertTrue(BonusSlotsFacebook.bSisLogin());
        BonusSlotsFacebook.bSlogout(5);
        assertNull(AccessToken.getCurrentAccessToken());
        assertFalse(BonusSlotsFacebook.bSisLogin());
    }

    @Test
    public void gameFriendsComeFromTheGraphAfterAskingForUserFriends() throws Exception {
        logIn("public_profile", "user_friends");
        BonusSlotsFacebook.bSgetGameFriendsList(100, 6);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // The answer is the whole /42/friends object with its data array, not the bare array.
        assertEquals(Arrays.asList("6=" + FRIENDS), answers());

        logIn("public_profile");
        BonusSlotsFacebook.bSgetGameFriendsList(100, 7);
        assertEquals(Arrays.asList("user_friends"), answerLogin(Activity.RESULT_OK, "42", "user_friends"));
        assertEquals(Arrays.asList("7=" + FRIENDS), answers());
        logIn("public_profile");
        BonusSlotsFacebook.bSgetGameFriendsList(100, 17);
        answerLogin(Activity.RESULT_OK, "42", "public_profile");
        // When the extra login does not grant user_friends, the call answers failed without asking
        // again.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("17=failed"), answers());
        BonusSlotsFacebook.bSlogout(0);
        BonusSlotsFacebook.bSgetGameFriendsList(100, 8);
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("8=failed"), answers());
    }

    @Test
    public void invitableFriendsComeFromTheGraphAfterAskingForUserFriends() throws Exception {
        BonusSlotsFacebook.bSgetInvitableFriendsList(50, 9);
        // Even logged out, only user_friends is asked for, and granting it as user 42 gives the
        // /42/invitable_friends object.
        assertEquals(Arrays.asList("user_friends"), answerLogin(Activity.RESULT_OK, "42", "user_friends"));
        assertEquals(Arrays.asList("9=" + INVITABLE), answers());
        logIn("public_profile");
        BonusSlotsFacebook.bSgetInvitableFriendsList(50, 18);
        answerLogin(Activity.RESULT_OK, "42", "public_profile");
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(Arrays.asList("18=failed"), answers());
        BonusSlotsFacebook.bSlogout(0);
        BonusSlotsFacebook.bSgetInvitableFriendsList(50, 10);
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("10=failed"), answers());
    }

    @Test
    public void avatarIsTheGraphPictureForTheUserElseTheDefault() throws Exception {
        // Expected default for a user with no picture in GRAPH: 200 by 200, no silhouette, the
        // large picture link, slashes escaped as Android's org.json writes them.
        String otherDefault = "{\"height\":200,\"is_silhouette\":false,"
                + "\"url\":\"https:\\/\\/graph.facebook.com\\/99\\/picture?type=large\",\"width\":200}";
        logIn("public_profile");
        BonusSlotsFacebook.bSgetFacebookAvatarUrl("42", 11);
        assertEquals(Arrays.asList("11=" + new JSONObject(PICTURE)), answers());
        BonusSlotsFacebook.bSgetFacebookAvatarUrl("99", 12);
        assertEquals(Arrays.asList("12=" + otherDefault), answers());

        BonusSlotsFacebook.bSlogout(0);
        BonusSlotsFacebook.bSgetFacebookAvatarUrl("99", 13);
        assertEquals(Arrays.asList("13=" + otherDefault), answers());
    }

    @Test
    public void profilePictureLinkIsTheUsersPictureUrlOrEmpty() throws Exception {
        assertEquals("", BonusSlotsFacebook.bSgetProfilePicURI(100, 80));
        logIn("public_profile");
        assertEquals("https://graph.facebook.com/42/picture?width=100&height=80",
                BonusSlotsFacebook.bSgetProfilePicURI(100, 80));
    }

    @Test
    public void postGoesToTheFeedAfterAskingForPublishActions() throws Exception {
        String post = "{\"link\":\"https://example.com/win\",\"message\":\"Big win\",\"title\":\"Slots\","
                + "\"description\":\"I won\",\"caption\":\"example.com\",\"picture\":\"https://example.com/win.png\"}";
        logIn("public_profile");
        BonusSlotsFacebook.bSpost(post, 14);
        assertEquals(Arrays.asList("publish_actions"), answerLogin(Activity.RESULT_OK, "42", "publish_actions"));
        assertEquals(Arrays.asList("14=1"), answers());
        // The post is the first item of /42/feed's data array; each of the six fields must arrive
        // unchanged.
        JSONObject posted = GraphRequest.GRAPH.get("/42/feed").getJSONArray("data").getJSONObject(0);
        JSONObject expected = new JSONObject(post);
        for (String key : Arrays.asList("link", "message", "title", "description", "caption", "picture")) {
            assertEquals(expected.getString(key), posted.getString(key));
        }

        BonusSlotsFacebook.bSpost("not json", 15);
        assertEquals(Arrays.asList("15=0"), answers());
        logIn("public_profile");
        BonusSlotsFacebook.bSpost(post, 16);
        answerLogin(Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("16=0"), answers());
    }

    @Test
    public void keyHashIsBase64OfTheSigningCertificatesSha1() throws Exception {
        byte[] certificate = {1, 2, 3, 4, 5};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("com.gartenix").signatures =
                new Signature[] {new Signature(certificate)};
        byte[] sha1 = MessageDigest.getInstance("SHA-1").digest(certificate);
        // SHA-1 gives 20 bytes, which Base64.DEFAULT writes as 28 characters ending in one '=' and
        // followed by a newline.
        assertEquals(Base64.encodeToString(sha1, Base64.DEFAULT), BonusSlotsFacebook.bSfacebookHash());
    }
}

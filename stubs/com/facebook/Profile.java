// Stand-in for the Facebook SDK, which is not rebuilt here: the logged-in user's profile, its names
// read from that user's object in the stand-in GraphRequest's graph.
package com.facebook;

import android.net.Uri;

import org.json.JSONObject;

public class Profile {

    private static final String GRAPH_URL = "https://graph.facebook.com";

    private static Profile currentProfile;

    private final String id;

    public Profile(String id) {
        this.id = id;
    }

    public static Profile getCurrentProfile() {
        return currentProfile;
    }

    public static void setCurrentProfile(Profile profile) {
        currentProfile = profile;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return field("name");
    }

    public String getFirstName() {
        return field("first_name");
    }

    public String getMiddleName() {
        return field("middle_name");
    }

    public String getLastName() {
        return field("last_name");
    }

    public Uri getProfilePictureUri(int width, int height) {
        return Uri.parse(GRAPH_URL).buildUpon()
                .appendPath(id)
                .appendPath("picture")
                .appendQueryParameter("width", Integer.toString(width))
                .appendQueryParameter("height", Integer.toString(height))
                .build();
    }

    /**
     * Unlike the SDK's Profile, which holds the names it was built with, this stub reads them from
     * GraphRequest.GRAPH on each call, null when absent.
     */
    private String field(String name) {
        JSONObject user = GraphRequest.GRAPH.get("/" + id);
        return user == null ? null : user.optString(name, null);
    }
}

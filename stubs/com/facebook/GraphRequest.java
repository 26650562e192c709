// Stand-in for the Facebook SDK, which is not rebuilt here: no server is asked. Requests are answered
// on the main looper from GRAPH, an in-memory graph from path to JSON object that a run or a test
// fills with its own data; "/me" at the start of a path stands for the token's user id.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {

    public static final Map<String, JSONObject> GRAPH = new ConcurrentHashMap<>();

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters,
                        HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "/me", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "/me/friends", null, HttpMethod.GET, new Callback() {
            public void onCompleted(GraphResponse response) {
                JSONObject json = response.getJSONObject();
                callback.onCompleted(json == null ? null : json.optJSONArray("data"), response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, null, HttpMethod.GET, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Unlike the SDK, which sends the request over the network on a background thread and returns
     * a task, this stub reads GRAPH at once on the caller's thread and only posts the callback to
     * the main looper.
     */
    public void executeAsync() {
        final GraphResponse response = execute();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                callback.onCompleted(response);
            }
        });
    }

    private GraphResponse execute() {
        if (accessToken == null || accessToken.isExpired()) {
            return new GraphResponse(null, new FacebookException("no valid access token"));
        }
        String path = graphPath.startsWith("/me") ? "/" + accessToken.userId + graphPath.substring(3) : graphPath;
        if (httpMethod == HttpMethod.GET) {
            JSONObject object = GRAPH.get(path);
            return object == null
                    ? new GraphResponse(null, new FacebookException("unknown path " + path))
                    : new GraphResponse(object, null);
        }
        // Unlike the SDK, a POST is stored, not sent: its parameters are appended to the path's
        // data array with an id such as "42_1" for user 42's first post.
        try {
            JSONObject posted = new JSONObject();
            for (String key : parameters.keySet()) {
                posted.put(key, parameters.get(key));
            }
            JSONObject holder = GRAPH.get(path);
            if (holder == null) {
                holder = new JSONObject();
                GRAPH.put(path, holder);
            }
            JSONArray data = holder.optJSONArray("data");
            if (data == null) {
                data = new JSONArray();
                holder.put("data", data);
            }
            String id = accessToken.userId + "_" + (data.length() + 1);
            posted.put("id", id);
            data.put(posted);
            return new GraphResponse(new JSONObject().put("id", id), null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}

// Stand-in for the Facebook SDK, which is not rebuilt here: the logged-in user's id and granted
// permissions, set by the stand-in LoginManager.
package com.facebook;

import java.util.Date;
import java.util.Set;

public class AccessToken {

    private static AccessToken currentAccessToken;

    final String userId;
    private final Set<String> permissions;
    private final Date expires;

    public AccessToken(String userId, Set<String> permissions, Date expires) {
        this.userId = userId;
        this.permissions = permissions;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    /**
     * Only keeps it in memory; the SDK also stores it.
     */
    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public Set<String> getPermissions() {
        return permissions;
    }

    public boolean isExpired() {
        return !new Date().before(expires);
    }
}

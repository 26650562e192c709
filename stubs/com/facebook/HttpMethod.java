// Stand-in for the Facebook SDK, which is not rebuilt here: how a Graph request is sent.
package com.facebook;

public enum HttpMethod {
    GET,
    /**
     * The SDK also has DELETE.
     */
    POST
}

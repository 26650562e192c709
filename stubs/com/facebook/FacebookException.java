// Stand-in for the Facebook SDK, which is not rebuilt here: the error of a login or a Graph request.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}

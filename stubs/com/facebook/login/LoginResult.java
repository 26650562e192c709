// Stand-in for the Facebook SDK, which is not rebuilt here: what a successful login hands on.
package com.facebook.login;

/**
 * Empty; the SDK's LoginResult holds the token and the granted and denied permissions.
 */
public class LoginResult {
}

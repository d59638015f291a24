// Stand-in for Firebase Auth's Facebook provider (a sign-in service, not served here): the
// identity is the access token itself, so the same token always reaches the same account.
package com.google.firebase.auth;

public class FacebookAuthProvider {

    public static AuthCredential getCredential(String accessToken) {
        boolean none = accessToken == null || accessToken.isEmpty();
        return new AuthCredential("facebook.com", none ? null : accessToken, null, null);
    }
}

// Stand-in for Firebase Auth's Google provider (a sign-in service, not served here): the identity
// is the ID token's "sub" claim, so one Google account is one identity.
package com.google.firebase.auth;

import org.json.JSONObject;

public class GoogleAuthProvider {

    public static AuthCredential getCredential(String idToken, String accessToken) {
        JSONObject claims = FirebaseAuth.claims(idToken);
        if (claims == null || claims.optString("sub").isEmpty()) return new AuthCredential("google.com", null, null, null);
        return new AuthCredential("google.com", claims.optString("sub"),
                claims.isNull("email") ? null : claims.optString("email"),
                claims.isNull("name") ? null : claims.optString("name"));
    }
}

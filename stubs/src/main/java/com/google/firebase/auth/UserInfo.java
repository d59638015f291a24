// Stand-in for Firebase Auth's user info (a sign-in service, not served here): one identity.
package com.google.firebase.auth;

public interface UserInfo {
    String getUid();
    String getProviderId();
    String getDisplayName();
    String getEmail();
}

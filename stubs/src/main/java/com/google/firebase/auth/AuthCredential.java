// Stand-in for Firebase Auth's credential (a sign-in service, not served here): one provider
// identity (id null when the token could not be read), with the email and name it brings.
package com.google.firebase.auth;

public class AuthCredential {

    final String provider, id, email, name;

    AuthCredential(String provider, String id, String email, String name) {
        this.provider = provider;
        this.id = id;
        this.email = email;
        this.name = name;
    }

    public String getProvider() {
        return provider;
    }
}

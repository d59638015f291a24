// Stand-in for the Google ID library (sign-in on the device): the "Sign in with Google" request
// for a Google ID token for the server client id.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public class GetSignInWithGoogleOption extends CredentialOption {

    private GetSignInWithGoogleOption(Bundle data) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static class Builder {
        private final String serverClientId;

        public Builder(String serverClientId) {
            this.serverClientId = serverClientId;
        }

        public GetSignInWithGoogleOption build() {
            Bundle data = new Bundle();
            data.putString(GoogleIdTokenCredential.SERVER_CLIENT_ID, serverClientId);
            return new GetSignInWithGoogleOption(data);
        }
    }
}

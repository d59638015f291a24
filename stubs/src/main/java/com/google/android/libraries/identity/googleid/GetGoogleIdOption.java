// Stand-in for the Google ID library (sign-in on the device): asks Credential Manager for a
// Google ID token for the server client id. Every Google account on the device is offered, so the
// authorized-accounts filter changes nothing here.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CredentialOption;

public class GetGoogleIdOption extends CredentialOption {

    private GetGoogleIdOption(Bundle data) {
        super(GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, data);
    }

    public static class Builder {
        private final Bundle data = new Bundle();

        public Builder setFilterByAuthorizedAccounts(boolean filter) {
            return this;
        }

        public Builder setServerClientId(String serverClientId) {
            data.putString(GoogleIdTokenCredential.SERVER_CLIENT_ID, serverClientId);
            return this;
        }

        public GetGoogleIdOption build() {
            return new GetGoogleIdOption(new Bundle(data));
        }
    }
}

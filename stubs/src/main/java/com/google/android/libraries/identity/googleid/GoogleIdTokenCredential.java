// Stand-in for the Google ID library (sign-in on the device): the credential Credential Manager
// gives for a Google account, carrying its ID token in the data bundle.
package com.google.android.libraries.identity.googleid;

import android.os.Bundle;

import androidx.credentials.CustomCredential;

public class GoogleIdTokenCredential extends CustomCredential {

    public static final String TYPE_GOOGLE_ID_TOKEN_CREDENTIAL =
            "com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL";
    /** Keys of the credential's data and of the options' request data. */
    public static final String ID_TOKEN = "id_token";
    public static final String SERVER_CLIENT_ID = "server_client_id";

    public GoogleIdTokenCredential(String idToken) {
        super(TYPE_GOOGLE_ID_TOKEN_CREDENTIAL, new Bundle());
        getData().putString(ID_TOKEN, idToken);
    }

    public static GoogleIdTokenCredential createFrom(Bundle data) {
        String idToken = data.getString(ID_TOKEN);
        if (idToken == null) throw new IllegalArgumentException("No ID token in the credential data");
        return new GoogleIdTokenCredential(idToken);
    }

    public String getIdToken() {
        return getData().getString(ID_TOKEN);
    }
}

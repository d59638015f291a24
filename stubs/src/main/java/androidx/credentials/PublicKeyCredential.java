// Stand-in for Credential Manager (sign-in on the device): a passkey's authentication response.
package androidx.credentials;

import android.os.Bundle;

public class PublicKeyCredential extends Credential {

    private final String json;

    public PublicKeyCredential(String authenticationResponseJson) {
        super("androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL", new Bundle());
        json = authenticationResponseJson;
        getData().putString("authenticationResponseJson", json);
    }

    public String getAuthenticationResponseJson() {
        return json;
    }
}

// Stand-in for Credential Manager (sign-in on the device): one kind of credential a request asks
// for, with the provider's request data.
package androidx.credentials;

import android.os.Bundle;

public abstract class CredentialOption {

    private final String type;
    private final Bundle requestData;

    protected CredentialOption(String type, Bundle requestData) {
        this.type = type;
        this.requestData = requestData;
    }

    public String getType() {
        return type;
    }

    public Bundle getRequestData() {
        return requestData;
    }
}

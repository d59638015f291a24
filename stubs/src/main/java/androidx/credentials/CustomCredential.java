// Stand-in for Credential Manager (sign-in on the device): a provider's own credential type.
package androidx.credentials;

import android.os.Bundle;

public class CustomCredential extends Credential {

    public CustomCredential(String type, Bundle data) {
        super(type, data);
    }
}

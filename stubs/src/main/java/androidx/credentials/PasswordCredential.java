// Stand-in for Credential Manager (sign-in on the device): a saved id and password.
package androidx.credentials;

import android.os.Bundle;

public class PasswordCredential extends Credential {

    private final String id;

    public PasswordCredential(String id, String password) {
        super("android.credentials.TYPE_PASSWORD_CREDENTIAL", new Bundle());
        this.id = id;
        getData().putString("id", id);
        getData().putString("password", password);
    }

    public String getId() {
        return id;
    }
}

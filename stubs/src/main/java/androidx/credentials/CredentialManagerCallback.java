// Stand-in for Credential Manager (sign-in on the device): receives a request's answer.
package androidx.credentials;

public interface CredentialManagerCallback<R, E extends Throwable> {
    void onResult(R result);
    void onError(E e);
}

// Stand-in for Credential Manager (sign-in on the device): a request got no credential.
package androidx.credentials.exceptions;

public class GetCredentialException extends Exception {

    public GetCredentialException(String message) {
        super(message);
    }
}

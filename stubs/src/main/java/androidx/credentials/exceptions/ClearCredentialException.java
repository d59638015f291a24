// Stand-in for Credential Manager (sign-in on the device): clearing the sign-in state failed.
package androidx.credentials.exceptions;

public class ClearCredentialException extends Exception {

    public ClearCredentialException(String message) {
        super(message);
    }
}

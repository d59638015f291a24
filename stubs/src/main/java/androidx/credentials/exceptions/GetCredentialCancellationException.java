// Stand-in for Credential Manager (sign-in on the device): the user cancelled the request.
package androidx.credentials.exceptions;

public class GetCredentialCancellationException extends GetCredentialException {

    public GetCredentialCancellationException(String message) {
        super(message);
    }
}

// Stand-in for Credential Manager (sign-in on the device): no credential on the device fits the request.
package androidx.credentials.exceptions;

public class NoCredentialException extends GetCredentialException {

    public NoCredentialException(String message) {
        super(message);
    }
}

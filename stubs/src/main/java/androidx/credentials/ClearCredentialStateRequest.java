// Stand-in for Credential Manager (sign-in on the device): asks providers to forget the sign-in.
package androidx.credentials;

public class ClearCredentialStateRequest {
}

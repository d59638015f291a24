/*
 * Stand-in for Credential Manager with the Google ID provider (sign-in on the device): a request
 * with a Google option is answered from the device's Google accounts (AccountManager type
 * com.google): none gives NoCredentialException, else a Google ID token credential for the first
 * account, an unsigned JWT whose sub and email are the account name and whose aud is the server
 * client id. The answer is worked out on the main looper and handed over through the Executor.
 */
package androidx.credentials;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;

import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.Executor;

public class CredentialManager {

    private CredentialManager() {
    }

    public static CredentialManager create(Context context) {
        return new CredentialManager();
    }

    /** A cancelled signal gets no answer; its own listener has told the caller. */
    public void getCredentialAsync(Context context, GetCredentialRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<GetCredentialResponse, GetCredentialException> callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cancellationSignal != null && cancellationSignal.isCanceled()) return;
            String clientId = null;
            boolean google = false;
            for (CredentialOption option : request.getCredentialOptions()) {
                if (GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL.equals(option.getType())) {
                    google = true;
                    clientId = option.getRequestData().getString(GoogleIdTokenCredential.SERVER_CLIENT_ID);
                }
            }
            Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
            if (!google || accounts.length == 0) {
                executor.execute(() -> callback.onError(new NoCredentialException("No Google account on this device")));
                return;
            }
            String token = idToken(accounts[0].name, clientId);
            executor.execute(() -> callback.onResult(new GetCredentialResponse(new GoogleIdTokenCredential(token))));
        });
    }

    /** Nothing is remembered between requests, so there is nothing to clear. */
    public void clearCredentialStateAsync(ClearCredentialStateRequest request, CancellationSignal cancellationSignal,
            Executor executor, CredentialManagerCallback<Void, ClearCredentialException> callback) {
        new Handler(Looper.getMainLooper()).post(() -> executor.execute(() -> callback.onResult(null)));
    }

    private static String idToken(String account, String clientId) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject claims = new JSONObject();
        try {
            claims.put("iss", "https://accounts.google.com").putOpt("aud", clientId).put("sub", account)
                    .put("email", account).put("name", account.split("@")[0]).put("iat", now).put("exp", now + 3600);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }
}

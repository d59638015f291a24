/*
 * Stand-in for Firebase Auth (a sign-in service, not served here): accounts live in one store in
 * the application's SharedPreferences, so a relaunch finds the signed-in user. Each account is
 * anonymous, or has one identity per provider (google.com, facebook.com, apple.com), or comes from
 * a custom token's uid. Every answer is computed on the main looper, as the service's replies
 * arrive there; failures carry the service's English messages.
 */
package com.google.firebase.auth;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    static final String ALREADY_ASSOCIATED = "This credential is already associated with a different user account.";
    static final String ALREADY_LINKED = "User has already been linked to the given provider.";
    static final String MALFORMED = "The supplied auth credential is malformed or has expired.";
    static final String BAD_CUSTOM_TOKEN = "The custom token format is incorrect. Please check the documentation.";
    static final String USER_NOT_FOUND = "There is no user record corresponding to this identifier. The user may have been deleted.";
    static final String USER_MISMATCH = "The supplied credentials do not correspond to the previously signed in user.";
    static final String RECENT_LOGIN = "This operation is sensitive and requires recent authentication. Log in again before retrying this request.";
    static final String WEB_CANCELED = "The web operation was canceled by the user.";
    static final String IN_PROGRESS = "A headful operation is already in progress. Please wait for that to finish.";
    static final String NO_USER = "Please sign in before trying to get a token.";

    private static FirebaseAuth instance;

    private final Application app;
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    final Map<String, String> idTokens = new HashMap<>();
    private Task<AuthResult> pending;

    private FirebaseAuth(Application app) {
        this.app = app;
    }

    /** One instance per application: a new application (a new test) starts with no listeners. */
    public static synchronized FirebaseAuth getInstance() {
        Application app = ActivityThread.currentApplication();
        if (app == null) throw new IllegalStateException("FirebaseAuth needs a running application");
        if (instance == null || instance.app != app) instance = new FirebaseAuth(app);
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        String uid = store().getString("current", null);
        return uid != null && account(uid) != null ? new FirebaseUser(this, uid) : null;
    }

    public void addAuthStateListener(AuthStateListener listener) {
        listeners.add(listener);
        main(() -> listener.onAuthStateChanged(this));
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public void signOut() {
        if (store().contains("current")) {
            store().edit().remove("current").commit();
            changed();
        }
    }

    /** An anonymous user already signed in is returned again, as the service does. */
    public Task<AuthResult> signInAnonymously() {
        return later(() -> {
            FirebaseUser user = getCurrentUser();
            if (user != null && user.isAnonymous()) return new AuthResult(user);
            String uid = newUid();
            save(uid, new JSONObject().put("anon", true).put("providers", new JSONObject()));
            return signIn(uid);
        });
    }

    /** The account holding the credential's identity, or a new one made for it. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        return later(() -> signInWith(credential));
    }

    /** The token must be a JWT whose payload names the account in a uid claim. */
    public Task<AuthResult> signInWithCustomToken(String token) {
        return later(() -> {
            JSONObject claims = claims(token);
            String uid = claims == null ? "" : claims.optString("uid");
            if (uid.isEmpty()) throw new Exception(BAD_CUSTOM_TOKEN);
            if (account(uid) == null) save(uid, new JSONObject().put("anon", false).put("providers", new JSONObject()));
            return signIn(uid);
        });
    }

    /** The current user's ID token, which is also the token the service hands out for access. */
    public Task<GetTokenResult> getAccessToken(boolean forceRefresh) {
        FirebaseUser user = getCurrentUser();
        if (user != null) return user.getIdToken(forceRefresh);
        return later(() -> { throw new Exception(NO_USER); });
    }

    /** The provider sign-in still running, or null. */
    public Task<AuthResult> getPendingAuthResult() {
        return pending;
    }

    /**
     * Signs in with the first device account of the provider's type (apple.com: "com.apple");
     * none means the user closed the sign-in page. The "email" and "name" scopes decide what of
     * the account the new user gets.
     */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        if (pending != null) return later(() -> { throw new Exception(IN_PROGRESS); });
        String[] domain = provider.getProviderId().split("\\.");
        String type = domain.length == 2 ? domain[1] + "." + domain[0] : provider.getProviderId();
        pending = later(() -> {
            pending = null;
            Account[] found = AccountManager.get(activity).getAccountsByType(type);
            if (found.length == 0) throw new Exception(WEB_CANCELED);
            String name = found[0].name;
            return signInWith(new AuthCredential(provider.getProviderId(), name,
                    provider.scopes.contains("email") ? name : null,
                    provider.scopes.contains("name") ? name.split("@")[0] : null));
        });
        return pending;
    }

    // ---- the store, used by FirebaseUser too ----

    SharedPreferences store() {
        return app.getSharedPreferences("firebase_auth_standin", Context.MODE_PRIVATE);
    }

    JSONObject account(String uid) {
        String json = store().getString("user:" + uid, null);
        try {
            return json == null ? null : new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    void save(String uid, JSONObject account) {
        store().edit().putString("user:" + uid, account.toString()).commit();
    }

    /** Removes the account, and signs it out if it is the current one. */
    void remove(String uid) {
        store().edit().remove("user:" + uid).commit();
        idTokens.remove(uid);
        if (uid.equals(store().getString("current", null))) signOut();
    }

    /** The uid of the account holding the credential's identity, or null. */
    String owner(AuthCredential credential) {
        for (String key : store().getAll().keySet()) {
            if (!key.startsWith("user:")) continue;
            JSONObject entry = account(key.substring(5)).optJSONObject("providers").optJSONObject(credential.provider);
            if (entry != null && credential.id.equals(entry.optString("uid"))) return key.substring(5);
        }
        return null;
    }

    /** Adds the credential's identity to the account, filling in name and email if missing. */
    static void addIdentity(JSONObject account, AuthCredential c) throws JSONException {
        account.getJSONObject("providers").put(c.provider,
                new JSONObject().put("uid", c.id).putOpt("email", c.email).putOpt("name", c.name));
        account.put("anon", false);
        if (!account.has("email")) account.putOpt("email", c.email);
        if (!account.has("name")) account.putOpt("name", c.name);
    }

    private AuthResult signInWith(AuthCredential credential) throws Exception {
        if (credential.id == null) throw new Exception(MALFORMED);
        String uid = owner(credential);
        if (uid == null) {
            uid = newUid();
            JSONObject account = new JSONObject().put("providers", new JSONObject());
            addIdentity(account, credential);
            save(uid, account);
        }
        return signIn(uid);
    }

    private AuthResult signIn(String uid) throws JSONException {
        save(uid, account(uid).put("at", System.currentTimeMillis()));
        store().edit().putString("current", uid).commit();
        changed();
        return new AuthResult(new FirebaseUser(this, uid));
    }

    private void changed() {
        for (AuthStateListener l : listeners) main(() -> l.onAuthStateChanged(this));
    }

    /** A handler made per call, so it always serves the current main looper. */
    private static void main(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static String newUid() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 28);
    }

    // ---- helpers ----

    /** A task answered on the main looper with what the work returns or throws. */
    static <T> Task<T> later(Callable<T> work) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        main(() -> {
            T result;
            try {
                result = work.call();
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }

    /** An unsigned JWT ("alg": "none") carrying the claims. */
    static String jwt(JSONObject claims) {
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        return b64.encodeToString("{\"alg\":\"none\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.toString().getBytes(StandardCharsets.UTF_8)) + ".";
    }

    /** The payload of a JWT (three base64url parts), or null if the text is not one. */
    static JSONObject claims(String token) {
        String[] parts = token == null ? new String[0] : token.split("\\.", -1);
        if (parts.length != 3) return null;
        try {
            return new JSONObject(new String(Base64.getUrlDecoder().decode(parts[1]), StandardCharsets.UTF_8));
        } catch (IllegalArgumentException | JSONException e) {
            return null;
        }
    }
}

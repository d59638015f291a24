// Stand-in for Firebase Auth's user (a sign-in service, not served here): a view of one account in
// FirebaseAuth's store; its identities are the provider data (none for an anonymous user).
package com.google.firebase.auth;

import android.net.Uri;

import com.google.android.gms.tasks.Task;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class FirebaseUser implements UserInfo {

    /** Only a sign-in this recent allows a delete, as the service asks. */
    static final long RECENT_MS = 5 * 60 * 1000;

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    private JSONObject data() {
        JSONObject account = auth.account(uid);
        return account != null ? account : new JSONObject();
    }

    private JSONObject existing() throws Exception {
        JSONObject account = auth.account(uid);
        if (account == null) throw new Exception(FirebaseAuth.USER_NOT_FOUND);
        return account;
    }

    private static String text(JSONObject o, String key) {
        return o.isNull(key) ? null : o.optString(key);
    }

    public String getUid() { return uid; }

    public String getProviderId() { return "firebase"; }

    public String getDisplayName() { return text(data(), "name"); }

    public String getEmail() { return text(data(), "email"); }

    public Uri getPhotoUrl() { return null; }

    public boolean isAnonymous() { return data().optBoolean("anon"); }

    public List<? extends UserInfo> getProviderData() {
        List<UserInfo> list = new ArrayList<>();
        JSONObject providers = data().optJSONObject("providers");
        if (providers == null) return list;
        for (Iterator<String> it = providers.keys(); it.hasNext(); ) {
            String id = it.next();
            JSONObject p = providers.optJSONObject(id);
            list.add(new Identity(id, p.optString("uid"), text(p, "name"), text(p, "email")));
        }
        return list;
    }

    /** A token naming the uid; kept until it expires unless a fresh one is asked for. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return FirebaseAuth.later(() -> {
            existing();
            String token = auth.idTokens.get(uid);
            JSONObject claims = FirebaseAuth.claims(token);
            long now = System.currentTimeMillis() / 1000;
            if (forceRefresh || claims == null || claims.optLong("exp") <= now) {
                token = FirebaseAuth.jwt(new JSONObject().put("sub", uid).put("user_id", uid)
                        .put("iat", now).put("exp", now + 3600).put("jti", UUID.randomUUID().toString()));
                auth.idTokens.put(uid, token);
            }
            return new GetTokenResult(token);
        });
    }

    /** Adds the credential's identity, unless another account holds it or the provider is taken. */
    public Task<AuthResult> linkWithCredential(AuthCredential credential) {
        return FirebaseAuth.later(() -> {
            JSONObject account = existing();
            if (credential.id == null) throw new Exception(FirebaseAuth.MALFORMED);
            String owner = auth.owner(credential);
            if (owner != null && !owner.equals(uid)) throw new Exception(FirebaseAuth.ALREADY_ASSOCIATED);
            if (account.getJSONObject("providers").has(credential.provider)) throw new Exception(FirebaseAuth.ALREADY_LINKED);
            FirebaseAuth.addIdentity(account, credential);
            auth.save(uid, account);
            return new AuthResult(this);
        });
    }

    /** Succeeds only for an identity of this account, and counts as a fresh sign-in. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        return FirebaseAuth.later(() -> {
            JSONObject account = existing();
            if (credential.id == null) throw new Exception(FirebaseAuth.MALFORMED);
            if (!uid.equals(auth.owner(credential))) throw new Exception(FirebaseAuth.USER_MISMATCH);
            auth.save(uid, account.put("at", System.currentTimeMillis()));
            return null;
        });
    }

    /** Removes the account and signs it out; needs a sign-in within the last five minutes. */
    public Task<Void> delete() {
        return FirebaseAuth.later(() -> {
            if (System.currentTimeMillis() - existing().optLong("at") > RECENT_MS) throw new Exception(FirebaseAuth.RECENT_LOGIN);
            auth.remove(uid);
            return null;
        });
    }

    @Override
    public String toString() {
        return "FirebaseUser(" + uid + ")";
    }

    /** One provider identity of the user. */
    private static class Identity implements UserInfo {
        private final String providerId, uid, name, email;

        Identity(String providerId, String uid, String name, String email) {
            this.providerId = providerId;
            this.uid = uid;
            this.name = name;
            this.email = email;
        }

        public String getUid() { return uid; }
        public String getProviderId() { return providerId; }
        public String getDisplayName() { return name; }
        public String getEmail() { return email; }
    }
}

/*
 * Connects Firebase Authentication to native code. Google login goes through Credential Manager,
 * and there are also Facebook, anonymous guest, Apple OAuth and custom-token logins, plus linking
 * an anonymous account to Google or Facebook, logout, account deletion and reauthentication. Each
 * outcome is reported through a native callback. Most provider sign-ins end in
 * refreshIdToken(SIGN_IN_REFRESH_SIGN_IN), which forces a fresh Firebase ID token into m_id_token
 * and then sends OnLoginUserInfo followed by OnLoginSuccess. m_id_token and m_google_id_token are
 * shared state: AutoLoginResult and reAuthenticate read them later. credentialManager must be
 * assigned before any Google Credential Manager method runs.
 */
package com.fenvilia;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CancellationSignal;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.credentials.ClearCredentialStateRequest;
import androidx.credentials.Credential;
import androidx.credentials.CredentialManager;
import androidx.credentials.CredentialManagerCallback;
import androidx.credentials.CustomCredential;
import androidx.credentials.GetCredentialRequest;
import androidx.credentials.GetCredentialResponse;
import androidx.credentials.PasswordCredential;
import androidx.credentials.PublicKeyCredential;
import androidx.credentials.exceptions.ClearCredentialException;
import androidx.credentials.exceptions.GetCredentialCancellationException;
import androidx.credentials.exceptions.GetCredentialException;
import androidx.credentials.exceptions.NoCredentialException;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.libraries.identity.googleid.GetGoogleIdOption;
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption;
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FacebookAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.auth.OAuthProvider;
import com.google.firebase.auth.UserInfo;
import com.mangot5.stk.mc.R;
import com.fenvilia.skytombstone.MainActivity;

import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FireBaseSdk {

    /**
     * Field initializers run when the object is built, so the context returned by
     * MainActivity.getContext must already have resources by then. This value is the server client
     * ID for both Google options, and getPlatformAppId returns it for google.com users.
     */
    String GOOGLE_ID = MainActivity.getContext().getResources().getString(R.string.google_web_client_id);
    /**
     * Only getPlatformAppId reads this value, returning it when the first matching provider entry
     * is facebook.com.
     */
    String FACEBOOK_ID = MainActivity.getContext().getResources().getString(R.string.facebook_application_id);

    /**
     * Firebase ID token of the current user, written by refreshIdToken and getIdToken. It is set
     * to "" when a fetch fails and holds null until the first fetch. AutoLoginResult and
     * reAuthenticate stop when it is "".
     */
    public String m_id_token;
    /** The Google ID token of the last Google sign-in or link, which reAuthenticate presents. */
    public String m_google_id_token;
    /**
     * Written only asynchronously by getAccessToken, with "" after a failed fetch.
     */
    public String m_access_token;

    /**
     * Every toast, resource lookup and activity-scoped listener here goes through this cast. It
     * throws ClassCastException if the static context is not a MainActivity.
     */
    public MainActivity getActivity() {
        return (MainActivity)MainActivity.getContext();
    }

    //native
    public native void OnRefreshTokenConnectSuccess(String id_token);
    /**
     * The refresh-connect pair is fired only by refreshIdToken with
     * SIGN_IN_REFRESH_REFRESH_CONNECT. Success carries the new token.
     */
    public native void OnRefreshTokenConnectFail();

    /**
     * On success, OnLoginUserInfo is always sent just before OnLoginSuccess or OnAutoLoginSuccess,
     * so the native side has the profile fields before the success call.
     */
    public native void OnLoginSuccess(String uid, String id_token, String providerId);
    public native void OnLoginFail();
    public native void OnLoginUserInfo(String market, String provider, String email, String nickName, String deviceModel, String deviceOS, String deviceLanguage, String advertisingId, String fcmToken, String uuid);
    public native void OnAutoLoginSuccess(String uid, String id_token, String providerId);
    public native void OnAutoLoginFail();
    public native void OnLogOutSuccess();
    public native void OnLogOutFail();
    public native void OnAccountOutSuccess();
    public native void OnAccountOutFail();
    public native void OnDeleteSuccess();
    public native void OnDeleteFail();
    /**
     * The provider string is whatever getProvider picks after the link has finished.
     */
    public native void OnAnonymousLinkSuccess(String provider);
    public native void OnAnonymousLinkFail();

    /**
     * These carry no uid or token. firebaseCustomLogin also does not refresh m_id_token.
     */
    public native void OnFirebaseCustomLoginSuccess();
    public native void OnFirebaseCustomLoginFail();

    //로그인이 유지됐는지 한번더 확인해본다.
    public void AutoLoginResult()
    {
        // Auto login succeeds only when Firebase still has a current user and the last token fetch
        // left a non-empty m_id_token. refreshIdToken(SIGN_IN_REFRESH_START) fills that token just
        // before calling here. On success the order is user info, then OnAutoLoginSuccess, then
        // m_googleInApp.checkNoConsumeItem when that object exists.
        Dlog.d("k.c.h8", "AutoLoginResult");

        // Check if user is signed in (non-null).
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if((firebaseUser != null)&&(m_id_token != "")){

            // A null m_userInfo skips only the user-info callback. OnAutoLoginSuccess is still
            // sent below.
            if(getActivity().m_userInfo != null){
                // emptyCheck runs before any of the fields are read and passed to native code.
                getActivity().m_userInfo.emptyCheck();
                OnLoginUserInfo(getActivity().m_userInfo.market, getActivity().m_userInfo.provider, getActivity().m_userInfo.email, getActivity().m_userInfo.nickName, getActivity().m_userInfo.deviceModel, getActivity().m_userInfo.deviceOS, getActivity().m_userInfo.deviceLanguage, getActivity().m_userInfo.advertisingId, getActivity().m_userInfo.fcmToken, getActivity().m_userInfo.uuid);

                Dlog.d("k.c.h8", "AutoLoginResult 1 " + firebaseUser.getUid() + getProvider());
                Dlog.d("k.c.h8", "AutoLoginResult uuid " + getActivity().m_userInfo.uuid);
            }

            // getProvider returns the first recognised provider in the user's provider list, or
            // "Anonymous".
            OnAutoLoginSuccess(firebaseUser.getUid(), m_id_token, getProvider());
            if(getActivity().m_googleInApp != null) {
                getActivity().m_googleInApp.checkNoConsumeItem();
            }
        }else{
            // This is reached both when no user is signed in and when the forced token fetch in
            // refreshIdToken failed and stored "".
            Dlog.d("k.c.h8", "AutoLoginResult user null or token null");
            OnAutoLoginFail();
        }
    }
    /**
     * Created anew by each facebookLogin and set back to null by whichever of its three callbacks
     * fires. While it is non-null, a Facebook login is waiting for its result.
     */
    public CallbackManager mCallbackManager = null;
    /**
     * This is the link-flow counterpart of mCallbackManager, kept separate so a link and a login
     * do not share a callback manager. anonymousSigninFacebook creates it, and its callbacks clear
     * it.
     */
    public CallbackManager mCallbackManagerLink = null;

    /**
     * Task ids for refreshIdToken that pick the callback reporting the result: 0 goes through
     * AutoLoginResult, 1 sends user info and OnLoginSuccess, 2 sends OnRefreshTokenConnectSuccess
     * or OnRefreshTokenConnectFail.
     */
    public final int SIGN_IN_REFRESH_START = 0;
    public final int SIGN_IN_REFRESH_SIGN_IN = 1;
    public final int SIGN_IN_REFRESH_REFRESH_CONNECT = 2;

    /**
     * Forces a new ID token and routes the result by taskId. Example: refreshIdToken(2) with a
     * signed-in user and a successful fetch stores the token and calls
     * OnRefreshTokenConnectSuccess with it. If the fetch fails, m_id_token becomes "" and
     * OnRefreshTokenConnectFail fires. An id outside 0 to 2 matches no case, so no callback fires.
     */
    public void refreshIdToken(int taskId) {
        Dlog.d("k.c.h20", "refreshIdToken 1 "+ taskId);
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without a user no token is requested. Case 0 still goes through AutoLoginResult, which
        // sees the null user and reports OnAutoLoginFail.
        if( firebaseUser == null) {
            switch (taskId) {
                case SIGN_IN_REFRESH_START:
                    AutoLoginResult();
                    break;
                case SIGN_IN_REFRESH_SIGN_IN:
                    OnLoginFail();
                    break;
                case SIGN_IN_REFRESH_REFRESH_CONNECT:
                    OnRefreshTokenConnectFail();
                    break;

            }
            return;
        }

        //토큰을 강제로 다시 받아온다.
        firebaseUser.getIdToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {

                if (task.isSuccessful()) {
                    m_id_token = task.getResult().getToken();
                } else {
                    // Storing "" instead of keeping the old token means a stale token is never
                    // reported. Each case treats "" as failure, and case 0 does so through
                    // AutoLoginResult's check.
                    m_id_token = "";
                }
                switch (taskId) {
                    case SIGN_IN_REFRESH_START:
                        AutoLoginResult();
                        break;

                    case SIGN_IN_REFRESH_SIGN_IN:
                        if( m_id_token.isEmpty() ) {
                            OnLoginFail();
                            return;
                        }

                        // The current user is read again because this runs after the asynchronous
                        // fetch, and a sign-out may have happened in between.
                        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                        if( firebaseUser == null ) {
                            OnLoginFail();
                            return;
                        }

                        // The order matches AutoLoginResult: user info first, then OnLoginSuccess
                        // with uid, the fresh token and getProvider, then the unconsumed-item
                        // check.
                        getActivity().m_userInfo.emptyCheck();
                        OnLoginUserInfo(getActivity().m_userInfo.market, getActivity().m_userInfo.provider, getActivity().m_userInfo.email, getActivity().m_userInfo.nickName, getActivity().m_userInfo.deviceModel, getActivity().m_userInfo.deviceOS, getActivity().m_userInfo.deviceLanguage, getActivity().m_userInfo.advertisingId, getActivity().m_userInfo.fcmToken, getActivity().m_userInfo.uuid);

                        OnLoginSuccess( firebaseUser.getUid() , m_id_token, getProvider() );
                        if(getActivity().m_googleInApp != null) {
                            getActivity().m_googleInApp.checkNoConsumeItem();
                        }

                        break;

                    case SIGN_IN_REFRESH_REFRESH_CONNECT:
                        // The refresh-connect path sends only the token, with no user info and no
                        // uid.
                        if( !m_id_token.isEmpty() ) {
                            OnRefreshTokenConnectSuccess( m_id_token );
                        }
                        else {
                            OnRefreshTokenConnectFail();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Signs out of Firebase and always reports OnAccountOutSuccess. There is no failure branch,
     * and m_id_token keeps its last value.
     */
    public void accountOut() {
        Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_OUT), Toast.LENGTH_SHORT).show();
        FirebaseAuth.getInstance().signOut();
        OnAccountOutSuccess();
    }

    //로그아웃 한다.
    public void logOut() {
        // Works the same as accountOut apart from the toast text and the callback. Only Firebase
        // is signed out here; Facebook and Credential Manager state are left as they are.
        Dlog.d("k.c.h8", "logOut");
        Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_LOG_OUT), Toast.LENGTH_SHORT).show();
        FirebaseAuth.getInstance().signOut();
        OnLogOutSuccess();
    }

    //기존의 토큰을 받아온다. 없으면 널, 있으면... 만료일 체크해서 필요하면 다시 받아온다.
    public void getIdToken(boolean refresh) {
        // With no user this returns without touching m_id_token and without any callback. With
        // refresh false, Firebase returns its cached token unless that token has expired.
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if( firebaseUser == null )
            return;
        // No native callback follows. Callers can only read m_id_token after the listener has run.
        firebaseUser.getIdToken(refresh).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if(task.isSuccessful()) {
                    m_id_token = task.getResult().getToken();
                }
                else {
                    m_id_token = "";
                }
            }
        });
    }

    public void getAccessToken(){
        // The result lands only in m_access_token, with "" on failure. No callback reports it.
        FirebaseAuth.getInstance().getAccessToken(true).addOnCompleteListener(new OnCompleteListener<GetTokenResult>() {
            @Override
            public void onComplete(@NonNull Task<GetTokenResult> task) {
                if (task.isSuccessful()) {
                    m_access_token = task.getResult().getToken();
                } else {
                    m_access_token = "";
                }
            }
        });
    }

    //재인증한다.
    public void reAuthenticate(){
        // Reauthenticates only a Google user whose ID token was captured in this run. Every early
        // exit, and the final result, is only logged. No native callback fires from this method.
        Dlog.d("k.c.h8", "reAuthenticate");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null) {
            Dlog.d("k.c.h8", "reAuthenticate user null");
            return;
        }

        if(m_id_token == ""){
            Dlog.d("k.c.h8", "reAuthenticate token null");
            return;
        }

        Dlog.d("k.c.h8", "reAuthenticate user.getProviderId() " + firebaseUser.getProviderId());
        // The credential stays null unless the loop below reaches a google.com entry while
        // m_google_id_token is set.
        AuthCredential credential = null;

        // Provider entries are checked in list order. A facebook.com or Anonymous entry stops the
        // search, so a google.com entry after it yields no credential. So does a google.com entry
        // while this run has no Google ID token, as after an auto login.
        for (UserInfo userInfo : firebaseUser.getProviderData()) {
            if (userInfo.getProviderId().equals("facebook.com")) {
                break;
            } else if (userInfo.getProviderId().equals("google.com") && m_google_id_token != null) {
                // No access token is passed, so Firebase verifies only the Google ID token saved
                // by firebaseAuthWithGoogle or linkGoogle.
                credential = GoogleAuthProvider.getCredential(m_google_id_token, null);
            } else if (userInfo.getProviderId().equals("Anonymous")) {
                break;
            }
        }

        // Facebook, Apple and anonymous users, and Google users after an auto login, all stop
        // here.
        if(credential == null){
            Dlog.d("k.c.h8", "reAuthenticate credential null");
            return;
        }

        // The completion is only logged, so a failed reauthentication leaves the user's state
        // unchanged and reports nothing to native code.
        firebaseUser.reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                Dlog.d("k.c.h8", "reAuthenticate onComplete");
            }
        });
    }

    //계정 삭제한다. 해당 계정의 모든 데이터와 토큰이 discard된다.
    public void accountDelete() {
        // Deletes the current Firebase user and signs out on success. Firebase can refuse deletion
        // when the last sign-in is too old; reAuthenticate is the method here that renews it for
        // Google users.
        Dlog.d("k.c.h8", "accountDelete");
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

        if (firebaseUser == null) {
            Dlog.d("k.c.h8", "user null");
            // With no user, a toast with code 30001 is shown and neither OnDeleteSuccess nor
            // OnDeleteFail is called.
            Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_DELETE_USER_NULL) + "(30001)", Toast.LENGTH_SHORT).show();
            return;
        }

        Dlog.d("k.c.h8", "accountDelete " + firebaseUser.getUid() + ", " + firebaseUser.getEmail() + ", " + firebaseUser.getProviderId());

        firebaseUser.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                if (task.isSuccessful()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_DELETE_SUCCESS), Toast.LENGTH_SHORT).show();
                    Dlog.d("k.c.h8", "accountDelete OK");
                    // Signing out after a successful delete clears the local current user before
                    // the native side learns of the success.
                    FirebaseAuth.getInstance().signOut();
                    OnDeleteSuccess();
                } else {
                    // -1 means there is no exception message or GetCode found no mapping, so the
                    // toast shows no code. Otherwise the mapped code is appended in parentheses.
                    int err_code = -1;
                    if((task.getException() != null)&&(task.getException().getMessage() != null))
                        err_code = getActivity().m_firebaseAuthErrorToCode.GetCode(task.getException().getMessage());

                    if (err_code != -1)
                        Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_DELETE_FAIL) + "(" + err_code + ")", Toast.LENGTH_SHORT).show();
                    else
                        Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_DELETE_FAIL), Toast.LENGTH_SHORT).show();
                    Dlog.d("k.c.h8", "accountDelete fail");
                    OnDeleteFail();
                }
            }
        });
    }

    public void googleLogin() {
    }

    /**
     * The minimum installed versionCode of the com.google.android.gms package that
     * googleLoginGoogle accepts before it makes any credential request.
     */
    private static final int REQUIRED_PLAY_SERVICES_VERSION_CODE = 230815045;

    /**
     * This class never assigns it. googleLoginGoogle, googleLoginAuthManager and googleLogOut
     * dereference it, so it must be set before any of them is called.
     */
    public CredentialManager credentialManager;

    /**
     * Checks the installed Google Play services version, then asks Credential Manager for a Sign
     * in with Google credential using GOOGLE_ID. A returned credential goes to handleSignIn, and
     * an error gives a toast and OnLoginFail. googleLoginAuthManager also calls this as its
     * fallback.
     */
    public void googleLoginGoogle() {
        try {
            // versionCode is the int form of the package version. A missing package throws
            // NameNotFoundException, which is handled below as a failed login.
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo("com.google.android.gms", 0);
            int googleVersionCode = packageInfo.versionCode;
            Dlog.d("k.c.h PlayServicesVersion", "Installed version: " + googleVersionCode);

            // An installed version below the constant gives a long toast and OnLoginFail, and no
            // credential request is made.
            if( googleVersionCode < REQUIRED_PLAY_SERVICES_VERSION_CODE ) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_GOOGLE_PLAY_VERSION_LOW), Toast.LENGTH_LONG).show();
                OnLoginFail();
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // GooglePlay 정보를 가져올 수 없을 경우 catch
            e.printStackTrace();
            Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_GOOGLE_PLAY_INFO_FAIL), Toast.LENGTH_SHORT).show();
            OnLoginFail();
            return;
        }

        // Configure the sign-in-with-Google option
        GetSignInWithGoogleOption googleIdOption = new GetSignInWithGoogleOption.Builder(GOOGLE_ID)
                .build();

        // Build the credential request
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        // Set up the cancellation signal
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Dlog.d("k.c.h", "googleLoginNoCredentials onCancel");
                OnLoginFail();
            }
        });

        // Create the executor
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // Execute credential retrieval
        credentialManager.getCredentialAsync(
                getActivity(),
                request,
                cancellationSignal,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    // Each call makes its own single-thread executor, so shutting it down after
                    // the one result lets its thread end. handleSignIn then runs on that executor
                    // thread.
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        // Handle success
                        executor.shutdown();
                        Dlog.d("k.c.h", "getCredentialAsync : " + response);
                        handleSignIn(response);
                    }

                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        // Handle error
                        executor.shutdown();
                        // The callback runs on the executor thread, so the toast is posted to the
                        // UI thread. OnLoginFail is called directly from the executor thread.
                        Dlog.d("k.c.h", "오류 발생: " + e.getMessage());
                        getActivity().runOnUiThread(() -> Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show());
                        OnLoginFail();
                    }
                }
        );
    }

    /**
     * Tries a Google ID option that lists every account on the device, because the filter by
     * authorized accounts is off. It does not stop at accounts that have already signed in here. A
     * returned credential goes to handleSignIn. A user cancel ends in OnLoginFail, and every other
     * error falls back to googleLoginGoogle.
     */
    public void googleLoginAuthManager() {
        // Google ID 옵션 설정
        GetGoogleIdOption googleIdOption = new GetGoogleIdOption.Builder()
                .setFilterByAuthorizedAccounts(false)
                .setServerClientId(GOOGLE_ID)
                .build();

        Dlog.d("k.c.h", "googleLoginAuthManager 1");

        // CredentialManager를 사용하여 자격 증명 요청 생성
        GetCredentialRequest request = new GetCredentialRequest.Builder()
                .addCredentialOption(googleIdOption)
                .build();

        Dlog.d("k.c.h", "googleLoginAuthManager 2");

        // 백그라운드 스레드에서 실행
        ExecutorService executor = Executors.newSingleThreadExecutor();

        // 작업이 취소될 경우 처리
        CancellationSignal cancellationSignal = new CancellationSignal();
        cancellationSignal.setOnCancelListener(new CancellationSignal.OnCancelListener() {
            @Override
            public void onCancel() {
                Dlog.d("k.c.h", "getCredentialAsync onCancel");
                OnLoginFail();
            }
        });

        Dlog.d("k.c.h", "googleLoginAuthManager 3");

        credentialManager.getCredentialAsync(
                getActivity(),
                request,
                cancellationSignal,
                executor,
                new CredentialManagerCallback<GetCredentialResponse, GetCredentialException>() {
                    @Override
                    public void onResult(GetCredentialResponse response) {
                        // Handle success
                        executor.shutdown();
                        Dlog.d("k.c.h", "getCredentialAsync : " + response);
                        handleSignIn(response);
                    }

                    // Runs on the executor thread. googleLoginGoogle may toast, so it is handed to
                    // the UI thread.
                    @Override
                    public void onError(@NonNull GetCredentialException e) {
                        // Handle error
                        executor.shutdown();
                        // NoCredentialException is checked first, but it and any unlisted error
                        // take the same fallback. Only a user cancel reports failure directly, and
                        // googleLoginGoogle's version check and its own result then decide the
                        // outcome.
                        if (e instanceof NoCredentialException) {
                            // 자격 증명이 없는 경우 처리
                            getActivity().runOnUiThread(() -> googleLoginGoogle());
                        } else if (e instanceof GetCredentialCancellationException) {
                            // 사용자가 자격 증명 선택을 취소한 경우 처리
                            Dlog.d("k.c.h", "GetCredentialCancellationException: 사용자 취소");
                            OnLoginFail();
                        } else {
                            // 기타 예외 처리
                            Dlog.d("k.c.h", "기타 오류 발생: " + e.getMessage());
                            getActivity().runOnUiThread(() -> googleLoginGoogle());
                        }
                    }

                });
    }

    /**
     * Only a CustomCredential of the Google ID token type continues to firebaseAuthWithGoogle, and
     * an unknown custom type or an unknown class reports OnLoginFail. Passkey and password
     * credentials produce only a log line, and no native callback follows them.
     */
    public void handleSignIn(GetCredentialResponse result) {
        // Handle the successfully returned credential.
        Credential credential = result.getCredential();
        if (credential == null) {
            Dlog.d("k.c.h", "Credential is null. No matching accounts found.");
            OnLoginFail(); // 자격 증명이 없는 경우 사용자에게 알림
            return;
        }

        if (credential instanceof PublicKeyCredential ) {
            PublicKeyCredential publicKeyCredential = (PublicKeyCredential) credential;
            Dlog.d("k.c.h", "PublicKeyCredential " + publicKeyCredential.getAuthenticationResponseJson());
        }
        else if(credential instanceof PasswordCredential){
            PasswordCredential passwordCredential = (PasswordCredential) credential;
            Dlog.d("k.c.h", "PasswordCredential " + passwordCredential.getId());
        }
        else if (credential instanceof CustomCredential) {
            CustomCredential customCredential = (CustomCredential) credential;

            // This string matches the type Google ID token credentials carry. createFrom parses
            // the credential's data bundle into a GoogleIdTokenCredential.
            if ("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL".equals(customCredential.getType())) {
                // GoogleIdTokenCredential 처리
                // 구글 ID 토큰을 가져오기
                GoogleIdTokenCredential googleIdTokenCredential = GoogleIdTokenCredential.createFrom(customCredential.getData());
                String googleIdToken = googleIdTokenCredential.getIdToken();
                Dlog.d("k.c.h", "GoogleIdTokenCredential received");

                // firebaseAuthWithGoogle decides from the current user whether this becomes a link
                // or a normal sign-in.
                firebaseAuthWithGoogle(googleIdToken);


            } else {
                Dlog.e("k.c.h", "Unexpected type of credential");
                OnLoginFail();
            }
        } else {
            Dlog.e("k.c.h", "Unexpected type of credential2");
            OnLoginFail();
        }
    }

    /**
     * Clears Credential Manager's stored sign-in state. Runnable::run runs the callback on
     * whatever thread delivers it, there is no cancellation signal, and both outcomes are only
     * logged.
     */
    private void googleLogOut() {
        Dlog.d("k.c.h", "googleLogOut 1");
        ClearCredentialStateRequest clearCredentialStateRequest = new ClearCredentialStateRequest();
        credentialManager.clearCredentialStateAsync(
                clearCredentialStateRequest,
                null,

                Runnable::run,
                new CredentialManagerCallback<Void, ClearCredentialException>() {
                    @Override
                    public void onResult(Void unused) {
                        Dlog.d("k.c.h", "googleLogOut result" + unused);
                    }

                    @Override
                    public void onError(@NonNull ClearCredentialException e) {
                        Dlog.d("k.c.h", "googleLogOut error" + e);
                    }
                });
    }


    /**
     * Only logs the exception. No native callback is sent from here.
     */
    private void handleFailure(@NonNull GetCredentialException e) {
        // 오류 처리
        Dlog.e("k.c.h", "GetCredential handleFailure" + e);
    }



    /**
     * Signs in, or links the anonymous user, with a Google ID token. An empty token is rejected.
     */
    public void firebaseAuthWithGoogle(String idToken) {

        if(idToken == ""){
            Dlog.d("k.c.h8", "error firebaseAuthWithGoogle() acct == null");
            OnLoginFail();
            return;
        }
        // The token is saved before the branch, so both the link and the sign-in paths leave it
        // available to reAuthenticate, even if Firebase then rejects it.
        m_google_id_token = idToken;

        AuthCredential credential = GoogleAuthProvider.getCredential(idToken, null);

        // 현재 로그인된 사용자가 있는지 확인 (익명 사용자 포함)
        FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
        // An anonymous user keeps its uid by linking, and the result is reported through
        // OnAnonymousLinkSuccess or OnAnonymousLinkFail, not the login callbacks. Any other state,
        // including a signed-in Google or Facebook user, signs in again with this credential.
        if (currentUser != null && currentUser.isAnonymous()) {
            // 익명 사용자가 있는 경우, 계정 연결 시도
            LinkCredential(credential);
        } else {
            // 익명 사용자가 없거나 이미 정식 로그인된 경우, 일반 로그인 처리
            FirebaseAuth.getInstance().signInWithCredential(credential)
                    .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>(){

                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // The listener is registered with the activity, so the Tasks API
                            // removes it when that activity stops.
                            if (task.isSuccessful()) {

                                // Sign in success
                                Dlog.d("k.c.h8", "google signInWithCredential : success");


                                FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                                if(firebaseUser == null){
                                    OnLoginFail();
                                    return;
                                }
                                // Success is not reported yet. refreshIdToken fetches a fresh
                                // token and then sends user info and OnLoginSuccess.
                                refreshIdToken( SIGN_IN_REFRESH_SIGN_IN );

                            } else {
                                // If sign in fails, report the failure.
                                Dlog.d("k.c.h8", "google firebaseAuthWithGoogle : failure");
                                OnLoginFail();
                            }
                        }
                    });
        }
    }

    /**
     * Starts a Facebook login asking for public_profile and email. On success, the Facebook access
     * token goes to firebaseAuthWithFacebook. Cancel and error both report OnLoginFail, and every
     * callback clears mCallbackManager.
     */
    public void facebookLogin() {
        Dlog.d("k.c.h8", "facebookLogin " );

        // Logging out of Facebook before the login means a previous Facebook session does not
        // carry over into this one.
        LoginManager.getInstance().logOut();
        mCallbackManager = CallbackManager.Factory.create();

        LoginManager.getInstance().logOut();

        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile" , "email"));
        // The callback is registered right after the login starts, and results reach it only
        // through mCallbackManager.
        LoginManager.getInstance().registerCallback(mCallbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Dlog.d("k.c.h8", "facebook:onSuccess:" + loginResult);
                        firebaseAuthWithFacebook(loginResult.getAccessToken());
                        // Cleared after firebaseAuthWithFacebook has started its asynchronous
                        // sign-in, so the outcome comes later through refreshIdToken.
                        mCallbackManager = null;
                    }

                    @Override
                    public void onCancel() {
                        Dlog.d("k.c.h8", "facebook:onCancel");
                        OnLoginFail();
                        mCallbackManager = null;
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Dlog.d("k.c.h8", "facebook:onError " + exception);
                        OnLoginFail();
                        mCallbackManager = null;
                    }
                });
    }

    /**
     * Always signs in and never links, even when the current user is anonymous; the Google path
     * handles that case differently. A null token reports OnLoginFail at once.
     */
    public void firebaseAuthWithFacebook(AccessToken token) {
        if(token == null){
            OnLoginFail();
            return;
        }

        AuthCredential credential = FacebookAuthProvider.getCredential(token.getToken());

        // signInWithCredential replaces whatever user was current, so an anonymous user's uid is
        // not kept on this path.
        FirebaseAuth.getInstance().signInWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            // Sign in success
                            Dlog.d("k.c.h8", "facebook signInWithCredential:success");
                            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            if( firebaseUser == null ) {
                                OnLoginFail();
                                return;
                            }

                            refreshIdToken( SIGN_IN_REFRESH_SIGN_IN );

                        } else {
                            // If sign in fails, report the failure.
                            Dlog.d("k.c.h8", "facebook signInWithCredential:failure");
                            OnLoginFail();
                        }
                    }
                });
    }

    /**
     * Signs in anonymously. Firebase returns the existing anonymous user if one is already signed
     * in. Success goes through refreshIdToken like the provider logins.
     */
    public void guestLogin() {
        Dlog.d("k.c.h8", "guestLogin " );
        FirebaseAuth.getInstance().signInAnonymously()
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            if( firebaseUser == null ){
                                OnLoginFail();
                                return;
                            }

                            refreshIdToken( SIGN_IN_REFRESH_SIGN_IN );

                        } else {
                            // If sign in fails, report the failure.
                            Dlog.d("k.c.h8", "signInAnonymously:failure");
                            OnLoginFail();
                        }
                    }
                });
    }

    //연동할때 쓰이는 함수들
    public void anonymousSigninGoogle() {

        // Linking happens only if the current user is still anonymous when firebaseAuthWithGoogle
        // runs. Otherwise this becomes a normal Google sign-in that reports through OnLogin
        // callbacks.
        Dlog.d("k.c.h8", "anonymousSigninGoogle : googleLoginAuthManager()");

        googleLoginAuthManager();
    }

    //링크할때 credential로 연결한다.
    public void linkGoogle(GoogleSignInAccount acct){

        // A null account shows a toast with code 30002 and reports OnAnonymousLinkFail without any
        // Firebase call.
        if (acct == null) {
            Dlog.d("k.c.h8", "error linkGoogle() acct == null");
            Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_1) + "(30002)", Toast.LENGTH_SHORT).show();
            OnAnonymousLinkFail();
            return;
        }

        // Google 로그인 자격 증명을 만듭니다.
        m_google_id_token = acct.getIdToken();
        AuthCredential credential = GoogleAuthProvider.getCredential(acct.getIdToken(), null);

        // The ID token is saved before linking, so reAuthenticate can use it whether or not the
        // link succeeds.
        LinkCredential(credential);
    }

    /**
     * Link-flow counterpart of facebookLogin. It uses mCallbackManagerLink, passes the access
     * token to linkFacebook, and reports cancel and error through OnAnonymousLinkFail with a toast
     * instead of OnLoginFail.
     */
    public void anonymousSigninFacebook() {
        Dlog.d("k.c.h8", "anonymousSigninFacebook " );
        mCallbackManagerLink = CallbackManager.Factory.create();

        LoginManager.getInstance().logOut();

        LoginManager.getInstance().logInWithReadPermissions(getActivity(), Arrays.asList("public_profile" , "email"));
        LoginManager.getInstance().registerCallback(mCallbackManagerLink,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        Dlog.d("k.c.h8", "anonymousSigninFacebook : onSuccess : ");
                        // linkFacebook handles a null token itself, with its own toast and failure
                        // callback.
                        linkFacebook(loginResult.getAccessToken());
                        mCallbackManagerLink = null;
                    }

                    @Override
                    public void onCancel() {
                        Dlog.d("k.c.h8", "anonymousSigninFacebook:onCancel");
                        Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2), Toast.LENGTH_SHORT).show();
                        mCallbackManagerLink = null;
                        OnAnonymousLinkFail();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Dlog.d("k.c.h8", "anonymousSigninFacebook:onError");
                        Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2), Toast.LENGTH_SHORT).show();
                        mCallbackManagerLink = null;
                        OnAnonymousLinkFail();
                    }
                });
    }

    /**
     * A null token shows code 30003 and fails the link. Otherwise the Facebook credential is
     * attached to the current user through LinkCredential.
     */
    public void linkFacebook(AccessToken accessToken){
        if(accessToken == null){
            Dlog.d("k.c.h8", "error linkFacebook() AccessToken == null");
            Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_3) + "(30003)", Toast.LENGTH_SHORT).show();
            OnAnonymousLinkFail();
            return;
        }

        AuthCredential credential = FacebookAuthProvider.getCredential(accessToken.getToken());
        LinkCredential(credential);
    }

    //link credential 합침
    public void LinkCredential(AuthCredential credential){
        // Attaches a provider credential to the current user so its uid stays the same. A null
        // credential shows code 30000 and reports OnAnonymousLinkFail.
        if (credential == null) {
            Dlog.d("k.c.h8", "error LinkCredential() credential == null");
            Toast.makeText(getActivity(), "error code : 30000", Toast.LENGTH_SHORT).show();
            OnAnonymousLinkFail();
            return;
        }


        // The current user is dereferenced without a check, so a user must be signed in when this
        // is called.
        FirebaseAuth.getInstance().getCurrentUser().linkWithCredential(credential)
                .addOnCompleteListener(getActivity(), new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Dlog.d("k.c.h8", "linkWithCredential:success");

                            AuthResult result = task.getResult();

                            if (result.getUser() != null) {

                                Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_SUCCESS), Toast.LENGTH_SHORT).show();
                                Dlog.d("k.c.h8", "linkWithCredential:getProvider()  " + getProvider());
                                // The provider reported is the first one getProvider finds in the
                                // user's updated provider list.
                                OnAnonymousLinkSuccess(getProvider());
                            }

                        } else {

                            // The code is looked up from the original Firebase message before that
                            // message is swapped for display text.
                            String errMsg = task.getException().getMessage();
                            int err_code = getActivity().m_firebaseAuthErrorToCode.GetCode(errMsg);

                            // Only this exact message is replaced with the localized
                            // TEXT_ALREADY_USER text. Any other message is shown as Firebase wrote
                            // it.
                            if(errMsg.equals("This credential is already associated with a different user account.")){
                                errMsg = getActivity().getString(R.string.TEXT_ALREADY_USER);
                            }

                            Dlog.w("k.c.h8", "linkWithCredential:failure "+ err_code + task.getException().getMessage());
                            // When a code is found it is shown in parentheses after the message.
                            // The -1 no-match value is never shown.
                            if (err_code != -1)
                                Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2) + " " + errMsg + "(" + err_code + ")", Toast.LENGTH_LONG).show();
                            else
                                Toast.makeText(getActivity(), getActivity().getString(R.string.TEXT_ACCOUNT_LINK_FAIL_2) + " " + errMsg, Toast.LENGTH_LONG).show();

                            OnAnonymousLinkFail();
                        }
                    }
                });
    }

    /**
     * Scans the provider entries in order and returns the first recognised ID, skipping any
     * others. Example: entries [firebase, facebook.com] give "facebook.com". With no recognised
     * entry the result is "Anonymous", and with no user it is "".
     */
    public String getProvider() {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null)
            return "";

        for (UserInfo userInfo : firebaseUser.getProviderData()) {
            if (userInfo.getProviderId().equals("facebook.com")) {
                return userInfo.getProviderId();
            } else if (userInfo.getProviderId().equals("google.com")) {
                return userInfo.getProviderId();
            } else if (userInfo.getProviderId().equals("twitter.com")) {
                return userInfo.getProviderId();
            } else if (userInfo.getProviderId().equals("apple.com")) {
                return userInfo.getProviderId();
            } else if (userInfo.getProviderId().equals("Anonymous")) {
                return userInfo.getProviderId();
            }
        }
        return "Anonymous";
    }

    /**
     * Returns the provider-side uid of the first Facebook or Google entry. Apple, anonymous and
     * signed-out users get "".
     */
    public String getPlatformId(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null)
            return "";

        for (UserInfo userInfo : firebaseUser.getProviderData()) {
            if (userInfo.getProviderId().equals("facebook.com")) {
                return userInfo.getUid();
            } else if (userInfo.getProviderId().equals("google.com")) {
                return userInfo.getUid();
            }
        }
        return "";
    }

    /**
     * Follows the same entry order as getPlatformId, so the app ID returned always belongs to the
     * same provider as that uid.
     */
    public String getPlatformAppId(){
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser == null)
            return "";

        for (UserInfo userInfo : firebaseUser.getProviderData()) {
            if (userInfo.getProviderId().equals("facebook.com")) {
                return FACEBOOK_ID;
            } else if (userInfo.getProviderId().equals("google.com")) {
                return GOOGLE_ID;
            }
        }
        return "";
    }

    /**
     * A sign-in started by appleLoginFlow may finish after the activity is recreated. Firebase
     * then holds its result as a pending task. A pending success goes straight to refreshIdToken,
     * while a pending failure, or no pending task, starts a new Apple flow.
     */
    public void appleLogin() {

        Task<AuthResult> pendingResultTask = FirebaseAuth.getInstance().getPendingAuthResult();
        if (pendingResultTask != null) {
            pendingResultTask
                    .addOnSuccessListener(
                            new OnSuccessListener<AuthResult>() {
                                @Override
                                public void onSuccess(AuthResult authResult) {
                                    Dlog.d("k.c.h", "checkPending:onSuccess:" + authResult);
                                    FirebaseUser user = authResult.getUser();
                                    if( user == null ) {
                                        OnLoginFail();
                                        return;
                                    }

                                    Dlog.d("k.c.h", "activitySignIn:onSuccess@:" + user );
                                    refreshIdToken(SIGN_IN_REFRESH_SIGN_IN);
                                }
                            })
                    .addOnFailureListener(
                            new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    Dlog.d("k.c.h", "checkPending:onFailure");
                                    appleLoginFlow();
                                }
                            });
        } else {

            Dlog.d("k.c.h", "pending: null");
            appleLoginFlow();
        }

        // This log runs at once, before either listener, because the pending task and the new flow
        // complete asynchronously.
        Dlog.d("k.c.h", "appleLogin@@");
    }

    /**
     * Builds the locale parameter for the Apple sign-in page. Non-Chinese locales give just the
     * language code, for example "en" from en_US. Chinese is split by script first, so zh-Hant-HK
     * gives zh_TW and zh-Hans gives zh_CN.
     */
    private String getAppleLocale() {
        Locale locale = Locale.getDefault();
        String lang = locale.getLanguage();
        if (!lang.equalsIgnoreCase("zh")) {
            return lang;
        } else {
            String script = locale.getScript();

            if (script.equalsIgnoreCase("Hans")) {
                return "zh_CN";
            } else if (script.equalsIgnoreCase("Hant")) {
                return "zh_TW";
            } else {
                // With no script, the country decides: CN and SG give zh_CN, and every other
                // country, for example HK, gives zh_TW.
                String country = locale.getCountry();
                if (country.equalsIgnoreCase("CN") || country.equalsIgnoreCase("SG")) {
                    return "zh_CN";
                } else {
                    return  "zh_TW";
                }
            }
        }
    }

    /**
     * Starts the Apple OAuth sign-in through Firebase, asking for email and name and passing the
     * locale. Success continues to refreshIdToken, while any failure, including the user closing
     * the page, reports OnLoginFail.
     */
    public void appleLoginFlow() {
        Dlog.d("k.c.h", "appleLogin " + getAppleLocale());

        // Apple OAuth provider
        OAuthProvider.Builder provider = OAuthProvider.newBuilder("apple.com");

        provider.setScopes(Arrays.asList("email", "name"));

        provider.addCustomParameter("locale", getAppleLocale());

        Task<AuthResult> pendingResultTask;
        // This opens the provider's sign-in page outside the app. If the activity is recreated
        // meanwhile, the result comes back through getPendingAuthResult, which appleLogin checks.
        pendingResultTask = FirebaseAuth.getInstance().startActivityForSignInWithProvider(getActivity(), provider.build());

        pendingResultTask
                .addOnSuccessListener(
                        new OnSuccessListener<AuthResult>() {
                            @Override
                            public void onSuccess(AuthResult authResult) {
                                Dlog.d("k.c.h", "activitySignIn:onSuccess:" + authResult.getUser());
                                FirebaseUser user = authResult.getUser();
                                if( user == null ) {
                                    OnLoginFail();
                                    return;
                                }

                                Dlog.d("k.c.h", "activitySignIn:onSuccess@:" + user );
                                refreshIdToken(SIGN_IN_REFRESH_SIGN_IN);

                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                Dlog.d("k.c.h", "activitySignIn:onFailure " + e + e.getMessage() );
                                OnLoginFail();
                            }
                        });
    }


    /**
     * Signs in with a custom token supplied by the caller and reports only the custom-login
     * callbacks. No token refresh, user info or OnLoginSuccess follows, and m_id_token is left as
     * it was.
     */
    public void firebaseCustomLogin(String idToken) {
        FirebaseAuth.getInstance().signInWithCustomToken(idToken)
                .addOnCompleteListener(new OnCompleteListener() {
                    @Override
                    public void onComplete(@NonNull Task task) {
                        if (task.isSuccessful()) {
                            FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
                            if( firebaseUser == null ) {
                                OnFirebaseCustomLoginFail();
                                return;
                            }
                            OnFirebaseCustomLoginSuccess();
                        } else {
                            // If sign in fails, report the failure.
                            OnFirebaseCustomLoginFail();
                        }
                    }
                });
    }

}

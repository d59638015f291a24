/*
 * Hosts the Cocos2d-x game and wires platform services around it. onCreate publishes the static
 * instance and then sets up, in order, JNI references, crash reporting, networking, Firebase auth
 * and analytics, FCM, the Google Play and MyCard billing objects, the JNI handler, tracking, a
 * notification channel and a battery receiver. It also builds a connectivity receiver that
 * onResume registers and onPause or onDestroy unregisters, tracked by isReceiverRegistered.
 * onStart refreshes UserInfo with sign-in and device data. Permission and activity results are
 * routed to MyCard, ArcaneJniManager or FireBaseSdk's callback managers.
 */
package com.fenvilia.skytombstone;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowInsetsController;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.credentials.CredentialManager;
import androidx.multidex.MultiDex;

import com.bugsnag.android.Bugsnag;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.mangot5.stk.mc.R;
import com.fenvilia.Dlog;
import com.fenvilia.FCM;
import com.fenvilia.FireBaseSdk;
import com.fenvilia.FirebaseAuthErrorToCode;
import com.fenvilia.GoogleADID;
import com.fenvilia.GoogleInApp;
import com.fenvilia.JniHandlerFenvilia;
import com.fenvilia.MyCardInApp;
import com.fenvilia.TrackingSDK;
import com.fenvilia.UserInfo;
import com.fenvilia.Wemix;
import com.fenvilia.skytombstone.manager.ArcaneJniManager;
import com.fenvilia.skytombstone.manager.NetworkManager;
import com.fenvilia.skytombstone.utils.BatteryLevelReceiver;

import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MainActivity extends Cocos2dxActivity
{
    /**
     * Set at the start of onCreate and never cleared here. Background's worker and the static
     * helpers reach the activity through it.
     */
    public static MainActivity instance;

    private BatteryLevelReceiver batteryLevelReceiver;

    private BroadcastReceiver connectivityReceiver;

    /**
     * Request codes compared in onActivityResult and onRequestPermissionsResult.
     * RC_PERMISSION_RESULT serves both the settings screen launch and the direct permission
     * request, so both paths end in the same re-check.
     */
    public static int RC_SIGN_IN = 123;
    public static int RC_SIGN_IN_ANONYMOUS_GOOGLE = 124;
    public static int RC_SIGN_IN_GOOGLE = 125;
    public static int RC_PERMISSION_RESULT = 1000001;

    public static int RC_ALARM_PERMISSION_RESULT = 1000002;

    public static int RC_MYCARD_PERMISSION_RESULT = 1000003;
    /**
     * Filled in onCreate from the manifest's debuggable flag via isDebuggable.
     */
    public boolean DEBUG;
    /**
     * Tracks whether connectivityReceiver is registered, so it is never registered twice or
     * unregistered when absent, which Android rejects with IllegalArgumentException.
     */
    private boolean isReceiverRegistered = false;

    /**
     * Returns null until the first onCreate has run.
     */
    public static MainActivity GetInstance()
    {
        return instance;
    }
    public UserInfo m_userInfo = null;
    public JniHandlerFenvilia m_jniHandlerFenvilia = null;
    public Wemix m_Wemix;
    /**
     * The field shares its type's name, and Java resolves FireBaseSdk.x in this class to the
     * field. Calls like FireBaseSdk.getProvider() therefore use this instance.
     */
    public FireBaseSdk FireBaseSdk = null;
    private FirebaseAuth mAuth;
    /** Added to the auth singleton in onCreate and removed in onDestroy. */
    private FirebaseAuth.AuthStateListener authStateListener;
    public FirebaseAnalytics mFirebaseAnalytics;
    public GoogleInApp m_googleInApp = null;
    public MyCardInApp m_myCardInApp = null;
    public FCM m_fcm = null;
    public FirebaseAuthErrorToCode m_firebaseAuthErrorToCode = null;

    //trim 대응
    @Override
    public void onTrimMemory(int level) {
        Log.i("TEST", "onTrimMemory called");

        // Only the MODERATE and COMPLETE trim levels end the activity and the whole process. Other
        // levels just log.
        if (level == TRIM_MEMORY_MODERATE || level == TRIM_MEMORY_COMPLETE)
        {
            finish();
            System.exit(0);
        }
    }

    /**
     * From API 30, lets content draw under the system bars and clears the light status bar look so
     * the bar icons stay light. Older versions get the same effect with flags and transparent bar
     * colours.
     */
    private void enableEdgeToEdge(Window window)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Disable fitting decor
            window.setDecorFitsSystemWindows(false);

            // Get the system bars insets controller
            WindowInsetsController windowInsetsController = window.getInsetsController();
            if (windowInsetsController != null) {
                // Clear the light status bar appearance
                windowInsetsController.setSystemBarsAppearance(
                        0,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                );
            }
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.d("k.c.h", "onCreate called");
        // Published straight after super.onCreate, because the setRef, tracking and JNI handler
        // calls below take or read the instance.
        MainActivity.instance = this;

        Context context = getContext();

        // Context가 null인지 체크
        if (context == null)
        {
            finish();
            System.exit(0);
            return;  // Context가 null이면 초기화 중지
        }

        Log.d("k.c.h200", "protected void onCreate 1");
        // MultiDex is also installed in the application's attachBaseContext.
        MultiDex.install(getContext());
        Log.d("k.c.h200", "protected void onCreate 2");

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        Log.d("k.c.h200", "protected void onCreate 3");

        ArcaneJniManager.setRef(MainActivity.instance);
        Log.d("k.c.h200", "protected void onCreate 4");

        Bugsnag.start(getContext());
        Log.d("k.c.h200", "protected void onCreate 5");

        NetworkManager.initHandler(getContext());
        Log.d("k.c.h200", "protected void onCreate 6");

        Log.d("k.c.h200", "protected void onCreate 7");
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Reads the manifest flag through isDebuggable.
        DEBUG = isDebuggable();

        m_userInfo = new UserInfo();
        Log.d("k.c.h200", "protected void onCreate 8");

        {
            FireBaseSdk = new FireBaseSdk();
            // The credential manager is bound to this activity and handed to FireBaseSdk for its
            // sign-in flows.
            FireBaseSdk.credentialManager = CredentialManager.create(this);

            Log.d("k.c.h200", "protected void onCreate 88");
            // mAuth is kept for onStart and holds the auth-state listener.
            mAuth = FirebaseAuth.getInstance();
            Log.d("k.c.h200", "protected void onCreate 888");
            Log.d("k.c.h200", "protected void onCreate 9");

            m_fcm = new FCM();
            m_firebaseAuthErrorToCode = new FirebaseAuthErrorToCode();
            m_firebaseAuthErrorToCode.init();
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            m_googleInApp = new GoogleInApp();
            m_googleInApp.init();

            m_myCardInApp = new MyCardInApp();
            Log.d("k.c.h200", "protected void onCreate 10");

            m_jniHandlerFenvilia = new JniHandlerFenvilia(this, FireBaseSdk, m_googleInApp);
            m_jniHandlerFenvilia.Handler();

            // GMS 사용가능하도록 처리
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);

            new GoogleADID().execute();

            // 로그인 콜백 함수
            Log.d("k.c.h200", "protected void onCreate 11");
            // The listener fires once when added and again on every sign-in change. The nickname
            // is copied only when the display name is non-null, so an earlier value survives a
            // nameless account.
            mAuth.addAuthStateListener(authStateListener = new FirebaseAuth.AuthStateListener() {
                @Override
                public void onAuthStateChanged(@NonNull FirebaseAuth firebaseAuth) {
                    FirebaseUser user = firebaseAuth.getCurrentUser();
                    if (user != null) {
                        // User is signed in
                        if (user.getDisplayName() != null)
                            m_userInfo.nickName = user.getDisplayName();

                        m_userInfo.provider = FireBaseSdk.getProvider();

                    } else {
                        // User is signed out.
                        Dlog.d("k.c.h8", "onAuthStateChanged No user is signed in.");
                    }
                }
            });

            // Notification channels exist only from API 26. Creating a channel whose ID already
            // exists updates its name rather than adding a duplicate.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Dlog.d("k.c.h9", "Build.VERSION.SDK_INT " + Build.VERSION.SDK_INT);
                String channelId = getString(R.string.default_notification_channel_id);
                String channelName = getString(R.string.default_notification_channel_name);
                int importance = NotificationManager.IMPORTANCE_LOW;
                NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);

                NotificationManager notificationManager = getSystemService(NotificationManager.class);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            Log.d("k.c.h200", "protected void onCreate 12");

            TrackingSDK.GetInstance().initTracking(MainActivity.instance);
            Log.d("k.c.h200", "protected void onCreate 12 @");
            m_fcm.GetTokenNow();
            Log.d("k.c.h200", "protected void onCreate 13");
            // Registers the battery receiver that onDestroy unregisters.
            initInfomation();

            // 네트워크 연결 상태를 확인하기 위한 BroadcastReceiver 생성
            connectivityReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // 네트워크 연결 끊김 여부
                    boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
                    if (noConnectivity) {
                        Log.d("k.c.h200", "onReceive connect off");
                    } else {
                        Log.d("k.c.h200", "onReceive connect on");
                    }
                }
            };
        }

    }

    /**
     * Returns true whenever launching "su -x" does not throw, that is, when a su binary could be
     * started. On a device without one, exec throws and the result is false. The started process
     * is destroyed at once, unread.
     */
    public boolean CheckRooting()
    {
        try
        {
            Runtime lRun = Runtime.getRuntime();
            lRun.exec("su -x").destroy();
        }
        catch (Exception e)
        {
            return false;
        }
        return true;
    }

    /**
     * Takes a string resource ID. The dialog cannot be cancelled, and its only button finishes the
     * activity and ends the process.
     */
    public void InitErrorPopupMsg(int a_errorMsg)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setMessage(a_errorMsg);
        builder.setPositiveButton(R.string.permission_btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
                System.exit(0);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }



    /**
     * Registers for the sticky ACTION_BATTERY_CHANGED broadcast. From API 34 a context-registered
     * receiver must declare whether it is exported, so NOT_EXPORTED is passed there. A second call
     * would replace the field and leave the earlier receiver registered.
     */
    public void initInfomation() {
        Log.d("Tag", "call this??? initILoveSDK");

        batteryLevelReceiver = new BatteryLevelReceiver();
        IntentFilter intent = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE)
            registerReceiver(batteryLevelReceiver, intent, Context.RECEIVER_NOT_EXPORTED);
        else
            registerReceiver(batteryLevelReceiver, intent);
    }

    /**
     * Static and relies on GetInstance(), so it needs onCreate to have run. VideoActivity receives
     * the path under the "path" extra.
     */
    public static void ViewVideo(String a_szPath)
    {
        Intent intent = new Intent(MainActivity.GetInstance(), VideoActivity.class);
        intent.putExtra("path", a_szPath);
        MainActivity.GetInstance().startActivity(intent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The MyCard code only resumes the pending payment. All other codes fall to the else
        // branch.
        if(requestCode == RC_MYCARD_PERMISSION_RESULT)
        {
            Log.d("k.c.h10", "RC_MYCARD_PERMISSION_RESULT - 결제 재개");
            if (m_myCardInApp != null)
                m_myCardInApp.onPermissionResult();
        }
        else
        {
            // Allow이면 true / Deny면 false
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            {
                if(requestCode == RC_ALARM_PERMISSION_RESULT) {
                    Log.d("Tag", "call this??? RC_ALARM_PERMISSION_RESULT");
                }

                // On API 33+ every non-MyCard result reports the actual POST_NOTIFICATIONS state
                // to native code, not just the alarm code. The state is queried again instead of
                // read from grantResults.
                boolean isGranted = (ContextCompat.checkSelfPermission(this.getApplicationContext(), "android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED);
                ArcaneJniManager.checkAlarmPermission(isGranted);
            }

            if(requestCode==RC_PERMISSION_RESULT) {
                Log.d("Tag", "call this??? RC_PERMISSION_RESULT");
                // Keeps showing the popup until both storage permissions are granted, then tells
                // native code.
                if(!checkPermission()) onPermissionPopup();
                else
                    ArcaneJniManager.checkPermission();
            }
        }
    }

    // 필요한 권한 모두 받았으면 true, 아니면 false.
    public boolean checkPermission()
    {
        // Returns true only when both READ_ and WRITE_EXTERNAL_STORAGE are granted.
        int readPermissionCheck = ContextCompat.checkSelfPermission(this.getApplicationContext()
                , Manifest.permission.READ_EXTERNAL_STORAGE);
        int writePermissionCheck = ContextCompat.checkSelfPermission(this.getApplicationContext()
                , Manifest.permission.WRITE_EXTERNAL_STORAGE);

        return  (writePermissionCheck == PackageManager.PERMISSION_GRANTED)
                && (readPermissionCheck == PackageManager.PERMISSION_GRANTED);
    }

    public void onPermissionPopup()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
        builder.setTitle(R.string.permission_title);
        builder.setMessage(R.string.permission_text);

        // The rationale check is false both before the first request and after "don't ask again".
        // In that case the button opens the app's settings page, whose result comes back through
        // onActivityResult with RC_PERMISSION_RESULT. Otherwise the button requests both
        // permissions directly.
        if(!ActivityCompat.shouldShowRequestPermissionRationale(instance
                , Manifest.permission.READ_EXTERNAL_STORAGE))
        {
            builder.setPositiveButton(R.string.permission_btn_setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()));
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivityForResult(intent, RC_PERMISSION_RESULT);
                }
            });
        }
        else
        {
            builder.setPositiveButton(R.string.permission_btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE
                            , Manifest.permission.READ_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(instance, permissions, RC_PERMISSION_RESULT);
                }
            });
        }

        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back on key-down opens a second info dialog and consumes the key, so the
                // permission popup stays up. Other keys fall through.
                if(keyCode == KeyEvent.KEYCODE_BACK
                        && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                    builder.setTitle(R.string.permission_title);
                    builder.setMessage(R.string.permission_back_text);
                    builder.setPositiveButton(R.string.permission_back_btn_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    return true;
                }
                return false;
            }
        });

        // Cancel leaves no way forward and ends the process.
        builder.setNegativeButton(R.string.permission_btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                finish();
                System.exit(0);
            }
        })
                .create().show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Dlog.d("k.c.h8", "onActivityResult " + requestCode);
        // On success the current Firebase user is copied into m_userInfo. getIdToken(true) forces
        // a fresh token before the access token is fetched.
        if (requestCode == RC_SIGN_IN)
        {
            // Successfully signed in
            if (resultCode == RESULT_OK)
            {
                FirebaseAuth auth = FirebaseAuth.getInstance();
                FirebaseUser user = auth.getCurrentUser();
                if (user != null) {
                    String name = user.getDisplayName();
                    Uri photoUrl = user.getPhotoUrl();

                    if (user.getDisplayName() != null)
                        m_userInfo.nickName = user.getDisplayName();

                    m_userInfo.provider = FireBaseSdk.getProvider();

                    FireBaseSdk.getIdToken(true);
                    Dlog.d("k.c.h8", name + "----");
                    FireBaseSdk.getAccessToken();

                    String uid = user.getUid();
                    Dlog.d("k.c.h8", name + " ,  , " + photoUrl + " , " + uid + " " + user.getProviderId());
                } else {
                    Dlog.d("k.c.h8", "user failed:");
                }

            }
        }
        else if(requestCode == 9999)
        {
            Log.d("k.c.h10", "MyCard Result code" + resultCode);
            if(Activity.RESULT_OK == resultCode)
            {
                try
                {
                    String result = data.getStringExtra(Config.PaySDK_Result);
                    JSONObject js = new JSONObject(result);
                    Dlog.d("k.c.h10", "MyCard Result js " + js);
                    int returnCode = js.optInt("returnCode");
                    int payResult = js.optInt("payResult");
                    Dlog.d("k.c.h10", "MyCard Result js2 " + returnCode  + payResult);
                    // Success needs both values. For example, returnCode 1 with payResult 0 is
                    // reported as fail code 1 with the server's returnMsg.
                    if(returnCode == 1 && payResult == 3)
                    {
                        Dlog.d("k.c.h10", "MyCard Result success");
                        m_myCardInApp.OnMyCardPurchaseSuccess(m_myCardInApp.m_authCode);
                        // The auth code is reset to the literal string "null" once the success
                        // callback has taken it.
                        m_myCardInApp.m_authCode = "null";
                    }
                    else
                    {
                        Dlog.d("k.c.h10", "MyCard Result fail");
                        m_myCardInApp.OnMyCardPurchaseFail(MyCardInApp.FAIL_SDK, js.optString("returnMsg"));
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                    m_myCardInApp.OnMyCardPurchaseFail(MyCardInApp.FAIL_RESULT, "");
                }
            }
            else
            {
                m_myCardInApp.OnMyCardPurchaseFail(MyCardInApp.FAIL_CANCELED, "");
            }
        }

        else if(requestCode==RC_PERMISSION_RESULT)
        {
            // Arrives after the settings screen opened by onPermissionPopup, and re-checks the
            // permissions the same way the permission callback does.
            if(checkPermission()) ArcaneJniManager.checkPermission();
            else onPermissionPopup();
        }
        else
        {
            // Each callback manager is tried in turn and stops at the first one that handles the
            // result. Only an unhandled result reaches super.
            boolean bHandled = false;
            if(FireBaseSdk.mCallbackManager != null)
            {
                Dlog.d("k.c.h8", "onActivityResult 1");
                bHandled = FireBaseSdk.mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
            if(!bHandled && FireBaseSdk.mCallbackManagerLink != null)
            {
                Dlog.d("k.c.h8", "onActivityResult 2");
                bHandled = FireBaseSdk.mCallbackManagerLink.onActivityResult(requestCode, resultCode, data);
            }
            if(!bHandled) {
                super.onActivityResult(requestCode, resultCode, data);
                Dlog.d("k.c.h8", "onActivityResult 3");
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        try {
            // Throws IllegalArgumentException when nothing was registered, for example after
            // onCreate stopped early on a null context, so that case is caught and logged.
            unregisterReceiver(batteryLevelReceiver); //batteryLevelChangeReceiver 등록 해제
        } catch (IllegalArgumentException e) {
            Log.d("Tag", "IllegalArgumentException :: " + e.getMessage());
        }
        super.onDestroy();
        Log.d("ActivityLifecycle", "onDestroy called");
        if (authStateListener != null)
            mAuth.removeAuthStateListener(authStateListener);
        // Usually false here, because onPause has already unregistered the receiver.
        if (isReceiverRegistered) {
            // 네트워크 연결 상태 변화 감지 인텐트 필터를 통해 등록된 BroadcastReceiver 해제
            unregisterReceiver(connectivityReceiver);
            isReceiverRegistered = false;
            Log.d("k.c.h200", "onDestroy isReceiverRegistered");
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume();

        // Checked on every resume, so the Play services prompt returns after the user comes back
        // from settings or from an update.
        int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this);
        if(status != ConnectionResult.SUCCESS)
        {
            GoogleApiAvailability.getInstance().makeGooglePlayServicesAvailable(this);
        }
        if (isInMultiWindowMode())
        {
            Log.d("J.H.Y", "Is MultiWindow!");
        }
        // Paired with the unregister in onPause, so the receiver only listens while the activity
        // is in the foreground.
        if (!isReceiverRegistered) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // 네트워크 연결 변화를 감지할 BroadcastReceiver 등록
            registerReceiver(connectivityReceiver, filter);
            isReceiverRegistered = true;
            Log.d("k.c.h200", "onResume isReceiverRegistered");
        }

    }
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // Stores the newest intent so a later getIntent() returns it instead of the launch intent.
        setIntent(intent);
    }
    @Override
    protected void onPause()
    {
        super.onPause();
        if (isReceiverRegistered) {
            // 네트워크 연결 상태 변화 감지 인텐트 필터를 통해 등록된 BroadcastReceiver 해제
            unregisterReceiver(connectivityReceiver);
            isReceiverRegistered = false;
            Log.d("k.c.h200", "onPause isReceiverRegistered");
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Back in the foreground: the keep-alive service started by onStop is no longer needed.
        stopService(new Intent(this, Background.class));

        // Check if user is signed in (non-null) and update user info accordingly.
        if (mAuth != null) {
            FirebaseUser currentUser = mAuth.getCurrentUser();

            if (currentUser != null)
            {
                if (currentUser.getDisplayName() != null)
                    m_userInfo.nickName = currentUser.getDisplayName();

                m_userInfo.provider = FireBaseSdk.getProvider();
            }
            else
                Dlog.d("k.c.h8", "current user null");
        }

        if (m_userInfo != null)
        {
            m_userInfo.deviceModel = Build.MODEL;
            // Combines API level and release name, for example "33(13)".
            m_userInfo.deviceOS = Build.VERSION.SDK_INT + "(" + Build.VERSION.RELEASE + ")";
            m_userInfo.uuid = m_userInfo.Get_AOS_UUID();


            Locale locale_for_store = this.getApplicationContext().getResources().getConfiguration().locale;
            if (locale_for_store != null)
            {
                String strLanguage = locale_for_store.getLanguage();
                String strCountry = locale_for_store.getCountry();

                // Produces strings like "ko-KR". An empty country still leaves the hyphen, as in
                // "ko-".
                m_userInfo.deviceLanguage = strLanguage + "-" + strCountry;
            }

            try{
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                // BUILD_MARKET is read from the application's manifest meta-data.
                m_userInfo.market = bundle.getString("BUILD_MARKET");
            }catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            Dlog.d("k.c.h8", "onStart()" + m_userInfo.nickName +
                    " , " + m_userInfo.email +
                    " , " + m_userInfo.deviceModel +
                    " , " + m_userInfo.deviceOS + ", "
            );
            Dlog.d("k.c.h8", "onStart() " + m_userInfo.deviceLanguage + " , " + m_userInfo.market);
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // In the background the game's connection is kept alive by the Background service.
        startService(new Intent(this, Background.class));

    }

    private boolean isDebuggable()
    {
        PackageManager pm = getPackageManager();

        try
        {
            ApplicationInfo appinfo = pm.getApplicationInfo(getPackageName(), 0);
            int flag = appinfo.flags;
            // Tests the FLAG_DEBUGGABLE bit of the installed package's flags. A missing package
            // also counts as not debuggable.
            if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                return true;
        } catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
        return false;
    }

    // 구성 변경 시 GL 뷰 레이아웃 갱신
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Uses the static GL view instance, so this expects the Cocos2d-x view to exist before any
        // configuration change.
        Cocos2dxGLSurfaceView glView = Cocos2dxGLSurfaceView.getInstance();
        glView.requestLayout(); //다시 만들기
        glView.invalidate(); //다시 그리기

    }

}

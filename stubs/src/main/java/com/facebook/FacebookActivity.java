// Stand-in for the Facebook SDK's login screen (a sign-in service, not served here): answers at
// once from the device's Facebook account (AccountManager type com.facebook.auth.login), whose
// name gives the token; with none the user has nothing to sign in with and the screen is
// cancelled. Tests may instead answer the request themselves with LoginManager's extras.
package com.facebook;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.login.LoginManager;

public class FacebookActivity extends Activity {

    public static final String ACCOUNT_TYPE = "com.facebook.auth.login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Account[] accounts = AccountManager.get(this).getAccountsByType(ACCOUNT_TYPE);
        if (accounts.length == 0) setResult(RESULT_CANCELED);
        else setResult(RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_TOKEN, "fb:" + accounts[0].name));
        finish();
    }
}

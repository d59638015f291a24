// Stand-in for the MyCard payment SDK (a billing service, not rebuilt here): the pay screen. It
// answers unpaid at once: RESULT_OK with Config.PaySDK_Result = {"returnCode":1,"payResult":0,...}
// (payResult 3 would mean paid). Tests deliver other answers themselves.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.baseLib.Config;

public class MyCardPayActivity extends Activity {
    public static final String EXTRA_AUTH_CODE = "authCode", EXTRA_SAND_BOX = "sandBox";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String message = "No payment made for auth code " + getIntent().getStringExtra(EXTRA_AUTH_CODE)
                + (getIntent().getBooleanExtra(EXTRA_SAND_BOX, false) ? " (sandbox)" : "");
        String json = "{\"returnCode\":1,\"payResult\":0,\"returnMsg\":" + JSONObject.quote(message) + "}";
        setResult(RESULT_OK, new Intent().putExtra(Config.PaySDK_Result, json));
        finish();
    }
}

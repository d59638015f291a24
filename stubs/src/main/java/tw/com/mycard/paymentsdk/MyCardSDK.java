// Stand-in for the MyCard payment SDK (a billing service, not rebuilt here): starts the pay screen
// for result; the host reads the answer in onActivityResult under request code 9999.
package tw.com.mycard.paymentsdk;

import android.app.Activity;
import android.content.Intent;

public class MyCardSDK {
    public static final int REQUEST_CODE = 9999;

    private final Activity activity;

    public MyCardSDK(Activity activity) {
        this.activity = activity;
    }

    public void StartPayActivityForResult(boolean sandBox, String authCode) {
        Intent intent = new Intent(activity, MyCardPayActivity.class)
                .putExtra(MyCardPayActivity.EXTRA_AUTH_CODE, authCode)
                .putExtra(MyCardPayActivity.EXTRA_SAND_BOX, sandBox);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}

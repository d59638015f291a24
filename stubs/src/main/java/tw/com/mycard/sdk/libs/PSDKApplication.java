// Stand-in for the MyCard payment SDK (a billing service, not rebuilt here): the Application base
// class its apps extend. It adds nothing.
package tw.com.mycard.sdk.libs;

import android.app.Application;

public class PSDKApplication extends Application {
}

// Stand-in for the MyCard payment SDK (a billing service, not rebuilt here): the name of the
// result extra the pay screen answers with (JSON: returnCode, payResult, returnMsg).
package tw.com.mycard.paymentsdk.baseLib;

public final class Config {
    public static final String PaySDK_Result = "PaySDK_Result";

    private Config() {
    }
}

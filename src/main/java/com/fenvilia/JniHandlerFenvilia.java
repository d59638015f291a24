/*
 * Turns requests for sign-in, account, billing and toast actions into Android Messages and runs
 * them on the thread that owns a shared Handler. Handler() must be called once, before any static
 * sender runs, because it creates the static handler that every sender posts to. Each private
 * static sender sets a TAG_ code as msg.what, packs any string arguments into a Bundle, and posts
 * the message. handleMessage then switches on that code and calls FireBaseSdk, GoogleInApp or
 * Toast, reading the arguments back under the same Bundle keys.
 */
package com.fenvilia;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.fenvilia.skytombstone.MainActivity;

public class JniHandlerFenvilia {
    /**
     * Used only as the Context for toasts shown by the TAG_MESSAGE_TOAST case.
     */
    private MainActivity m_mainActivity;
    private FireBaseSdk m_firebaseSDK;
    /**
     * May be null; every billing case checks it and drops the request when it is null, while the
     * sign-in cases call m_firebaseSDK without a check.
     */
    private GoogleInApp m_googleInApp;

    private Wemix m_Wemix = null;
    /**
     * Static and shared by all instances, so each call to Handler() replaces it and the newest
     * instance's SDK objects serve every later message; until it is set, any sender throws a
     * NullPointerException.
     */
    private static Handler handler;

    private static final String TAG = "JniHandler";

    /**
     * Wraps android.util.Log.d under the fixed "JniHandler" tag.
     */
    private void Log(String msg){
        android.util.Log.d(TAG,msg);
    }

    public JniHandlerFenvilia(MainActivity mainActivity, FireBaseSdk fireBaseSdk, GoogleInApp googleInApp){
        m_mainActivity = mainActivity;
        m_firebaseSDK = fireBaseSdk;
        m_googleInApp = googleInApp;
    }

    /**
     * The no-argument Handler constructor binds to the Looper of the calling thread, so whichever
     * thread calls this is where every SDK call below runs, and that thread must already have a
     * Looper or the constructor throws.
     */
    public void Handler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Auto sign-in and TAG_SIGN_IN_REFRESH_CONNECT both call refreshIdToken and
                    // differ only in the mode constant they pass.
                    case TAG_SIGN_IN_AUTO_START:
                        Dlog.d("k.c.h9","TAG_SIGN_IN_AUTO_START 1 ");
                        m_firebaseSDK.refreshIdToken(m_firebaseSDK.SIGN_IN_REFRESH_START);
                        break;
                    case TAG_SIGN_IN_GOOGLE:
                        m_firebaseSDK.googleLoginGoogle();
                        break;
                    case TAG_SIGN_IN_FACEBOOK:
                        m_firebaseSDK.facebookLogin();
                        break;
                    case TAG_SIGN_IN_APPLE:
                        m_firebaseSDK.appleLogin();
                        break;
                    case TAG_SIGN_IN_GUEST:
                        m_firebaseSDK.guestLogin();
                        break;
                    case TAG_SIGN_OUT:
                        m_firebaseSDK.logOut();
                        break;
                    case TAG_SIGN_DELETE:
                        m_firebaseSDK.accountDelete();
                        break;
                    case TAG_SIGN_FIREBASE_CUSTOM:
                        // Bundle.getString returns null when the key is absent, so a message sent
                        // without this key hands null to firebaseCustomLogin.
                        String firebaseCustomToken = msg.getData().getString("firebaseCustomToken");
                        m_firebaseSDK.firebaseCustomLogin(firebaseCustomToken);
                        break;
                    case TAG_SIGN_ACCOUNT_OUT:
                        m_firebaseSDK.accountOut();
                        break;
                    case TAG_IN_APP_PURCHASE_ITEM:
                        String productId = msg.getData().getString("productId");
                        String orderId = msg.getData().getString("orderId");
                        // When billing is not set up the purchase is dropped without any reply.
                        if( m_googleInApp != null ){
                            m_googleInApp.purchaseItem( productId, orderId );
                        }
                        break;
                    case TAG_IN_APP_CONSUME_ITEM:
                        // The purchase token travels under the "orderId" key because consumeItem
                        // stores it there; the key has to match on both sides or the token arrives
                        // as null.
                        String purchaseToken = msg.getData().getString("orderId");
                        String devPayloadId = msg.getData().getString("devPayloadId");
                        if( m_googleInApp != null ){
                            m_googleInApp.consumeItem(purchaseToken,devPayloadId);
                        }
                        break;
                    case TAG_SIGN_IN_GUEST_GOOGLE:
                        m_firebaseSDK.anonymousSigninGoogle();
                        break;
                    case TAG_SIGN_IN_GUEST_FACEBOOK:
                        m_firebaseSDK.anonymousSigninFacebook();
                        break;
                    case TAG_SIGN_IN_REFRESH_CONNECT:
                        m_firebaseSDK.refreshIdToken(m_firebaseSDK.SIGN_IN_REFRESH_REFRESH_CONNECT);
                        break;
                    // The braces give productID its own scope inside the switch.
                    case TAG_SAVE_PRODUCTID:{
                        String productID = msg.getData().getString("productId");
                        if( m_googleInApp != null ){
                            m_googleInApp.saveProductId(productID);
                        }
                    }
                    break;
                    // Relies on the queue delivering messages from one sending thread in order, so
                    // a run of saveProductId calls is handled before the saveProductIdEnd that
                    // follows them.
                    case TAG_SAVE_PRODUCTID_END:
                        if( m_googleInApp != null ){
                            m_googleInApp.saveProductIdEnd();
                        }
                        break;
                    // A missing "text" key gives null, which Toast shows as an empty message.
                    case TAG_MESSAGE_TOAST:{
                        String text = msg.getData().getString("text");
                        Toast.makeText(m_mainActivity,text,Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        };
    }

    /**
     * Every sender below follows the same pattern: a new Message with only what set, and with data
     * only where the handler reads arguments.
     */
    private static void autoLogin(){
        Message msg = new Message();
        msg.what = TAG_SIGN_IN_AUTO_START;
        handler.sendMessage(msg);
    }

    private static void googleLogin(){
        Message msg = new Message();
        msg.what = TAG_SIGN_IN_GOOGLE;
        handler.sendMessage(msg);
    }
    private static void facebookLogin(){
        Message msg = new Message();
        msg.what = TAG_SIGN_IN_FACEBOOK;
        handler.sendMessage(msg);
    }
    private static void appleLogin(){
        Message msg = new Message();
        msg.what = TAG_SIGN_IN_APPLE;
        handler.sendMessage(msg);
    }
    private static void guestLogin(){
        Message msg = new Message();
        msg.what = TAG_SIGN_IN_GUEST;
        handler.sendMessage(msg);
    }
    private static void logOut(){
        Message msg = new Message();
        msg.what = TAG_SIGN_OUT;
        handler.sendMessage(msg);
    }
    private static void accountDelete(){
        Message msg = new Message();
        msg.what = TAG_SIGN_DELETE;
        handler.sendMessage(msg);
    }

    private static void accountOut(){
        Message msg = new Message();
        msg.what = TAG_SIGN_ACCOUNT_OUT;
        handler.sendMessage(msg);
    }

    private static void wemixLogin(int walletType){
    }
    private static void wemixSign(
            String nonce,
            String callbackurl,
            String orderNum,
            String userId,
            String rewardAddress,
            String amount,
            int itemCode){
    }
    private static void wemixMintGetNonce(String idKey,String apiToken){
    }
    private static void anonymousSigninGoogle(){
        Message msg = new Message();
        msg.what = TAG_SIGN_IN_GUEST_GOOGLE;
        handler.sendMessage(msg);
    }
    private static void anonymousSigninFacebook(){
        Message msg = new Message();
        msg.what = TAG_SIGN_IN_GUEST_FACEBOOK;
        handler.sendMessage(msg);
    }
    /**
     * The "productId" and "orderId" keys must match the reads in the TAG_IN_APP_PURCHASE_ITEM
     * case.
     */
    private static void purchaseItem(String productId,String orderId) {
        Message msg = new Message();
        msg.what = TAG_IN_APP_PURCHASE_ITEM;

        Bundle data = new Bundle();
        data.putString("productId", productId);
        data.putString("orderId", orderId);
        msg.setData(data);

        handler.sendMessage(msg);
    }

    /**
     * Stores the purchase token under "orderId" because the TAG_IN_APP_CONSUME_ITEM case reads it
     * back from that key.
     */
    private static void consumeItem(String purchaseToken,String devPayloadId) {
        Message msg = new Message();
        msg.what = TAG_IN_APP_CONSUME_ITEM;

        Bundle data = new Bundle();
        data.putString("orderId", purchaseToken);
        data.putString("devPayloadId", devPayloadId);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Lets a caller on any thread show a toast, since Toast.show runs later on the handler's
     * thread.
     */
    private static void makeToast(String text) {
        Message msg = new Message();
        msg.what = TAG_MESSAGE_TOAST;

        Bundle data = new Bundle();
        data.putString("text", text);

        msg.setData(data);

        handler.sendMessage(msg);
    }

    /**
     * Each call queues one product id, and saveProductIdEnd marks the end of a batch; for example,
     * calls for "a", "b" and then End are handled as saveProductId("a"), saveProductId("b"),
     * saveProductIdEnd().
     */
    private static void saveProductId(String productId){
        Message msg = new Message();
        msg.what = TAG_SAVE_PRODUCTID;

        Bundle data = new Bundle();
        data.putString("productId", productId);

        msg.setData(data);
        handler.sendMessage(msg);
    }

    private static void saveProductIdEnd(){
        Message msg = new Message();
        msg.what = TAG_SAVE_PRODUCTID_END;

        handler.sendMessage(msg);
    }

    /**
     * Asks for a token refresh in SIGN_IN_REFRESH_REFRESH_CONNECT mode, as opposed to the
     * SIGN_IN_REFRESH_START mode used by autoLogin.
     */
    private static void refreshTokenConnect(){
        Dlog.d("k.c.h","refreshTokenConnect");
        Message msg = new Message();
        msg.what = TAG_SIGN_IN_REFRESH_CONNECT;

        handler.sendMessage(msg);
    }
    private static void firebaseCustomLogin(String firebaseCustomToken){
        Message msg = new Message();
        msg.what = TAG_SIGN_FIREBASE_CUSTOM;
        Bundle data = new Bundle();
        data.putString("firebaseCustomToken", firebaseCustomToken);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Message codes carried in msg.what; the handled ones must stay distinct compile-time
     * constants because the switch uses them as case labels, and their values are not in numeric
     * order.
     */
    public static final int TAG_SIGN_IN_AUTO_START = 0;
    public static final int TAG_SIGN_IN_GOOGLE = 1;
    public static final int TAG_SIGN_IN_FACEBOOK = 2;
    public static final int TAG_SIGN_IN_TWITTER = 3;
    public static final int TAG_SIGN_IN_LINE = 4;
    public static final int TAG_SIGN_IN_APPLE = 5;
    public static final int TAG_SIGN_IN_GUEST = 9;
    public static final int TAG_SIGN_OUT = 10;
    public static final int TAG_SIGN_DELETE = 11;
    public static final int TAG_SIGN_FIREBASE_CUSTOM_LINK = 15;

    public static final int TAG_SIGN_ACCOUNT_OUT = 30;

    public static final int TAG_SIGN_IN_GUEST_GOOGLE = 20;
    public static final int TAG_SIGN_IN_GUEST_FACEBOOK = 21;

    public static final int TAG_SIGN_IN_REFRESH_CONNECT = 50;

    public static final int TAG_IN_APP_PURCHASE_ITEM = 100;
    public static final int TAG_IN_APP_CONSUME_ITEM = 101;

    public static final int TAG_SIGN_FIREBASE_CUSTOM = 14;
    public static final int TAG_WEMIX_LOGIN = 1002;
    public static final int TAG_WEMIX_SIGN = 1003;
    public static final int TAG_WEMIX_MINT_GETNONCE = 1004;

    public static final int TAG_MESSAGE_TOAST = 200;

    public static final int TAG_SAVE_PRODUCTID = 300;
    public static final int TAG_SAVE_PRODUCTID_END = 301;
}

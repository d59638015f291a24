/*
 * Holds user and device profile strings that default to the literal text "null" instead of Java
 * null. emptyCheck puts that text back into any field that became null or empty, so readers always
 * get a non-null value. Get_AOS_UUID builds a device identifier by hashing the Android ID together
 * with the build fingerprint.
 */
package com.fenvilia;

import android.os.Build;
import android.provider.Settings;

import com.fenvilia.skytombstone.MainActivity;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class UserInfo {

    /**
     * Casts the shared context to MainActivity, so it throws ClassCastException if that context is
     * anything else.
     */
    public static MainActivity getActivity(){
        return (MainActivity)MainActivity.getContext();
    }

    /**
     * The text "null" marks an unknown value, so callers test for that string and not for Java
     * null.
     */
    public String market                = "null";
    public String provider              = "null";
    public String email                 = "null";
    public String nickName              = "null";
    public String deviceModel           = "null";
    public String deviceOS              = "null";
    public String deviceLanguage        = "null";
    public String advertisingId         = "null";
    public String fcmToken              = "null";
    public String uuid                  = "null";

    /**
     * Each field is checked on its own; for example, an email of "" or null becomes "null" while
     * the other fields keep their values.
     */
    public void emptyCheck() {
        if(market == null || market.isEmpty()){
            market = "null";
        }
        if(provider == null || provider.isEmpty()){
            provider = "null";
        }
        if(this.email == null || this.email.isEmpty()){
            this.email = "null";
        }
        if(this.nickName == null || this.nickName.isEmpty()){
            this.nickName = "null";
        }
        if(deviceModel == null || deviceModel.isEmpty()){
            deviceModel = "null";
        }
        if(deviceOS == null || deviceOS.isEmpty()){
            deviceOS = "null";
        }
        if(deviceLanguage == null || deviceLanguage.isEmpty()){
            deviceLanguage = "null";
        }
        if(advertisingId == null || advertisingId.isEmpty()){
            advertisingId = "null";
        }
        if(fcmToken == null || fcmToken.isEmpty()){
            fcmToken = "null";
        }
        if(uuid == null || uuid.isEmpty()){
            uuid = "null";
        }
    }

    /**
     * The same ANDROID_ID and fingerprint always give the same id, so the value changes when
     * either of them changes.
     */
    public String Get_AOS_UUID() {
        String modelSystem = Build.FINGERPRINT;
        // Joins the two values with "_"; a null ANDROID_ID is concatenated as the text "null".
        String deviceKey = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID) + "_" + modelSystem;

        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(deviceKey.getBytes(), 0, deviceKey.length());
            // Renders the 128-bit digest as unsigned hex; BigInteger drops leading zeros, so a
            // digest starting with byte 0x0f gives 31 characters instead of 32.
            return new BigInteger(1, md5.digest()).toString(16);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only when MD5 is not available, and callers then get null.
        return null;
    }
}

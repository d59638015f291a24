/*
 * Offers a static purchase-success hook whose body does no work.
 */
package com.fenvilia;

public class TrackingAdjust {

    public static void logPurchaseSuccess(String productId, String transactionId){
    }

}

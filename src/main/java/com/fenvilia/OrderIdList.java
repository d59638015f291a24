package com.fenvilia;

/**
 * One game order waiting for its Google Play purchase: the product, the game's order id, and the
 * product's currency code and price (in currency units, not micros). GoogleInApp keeps these in
 * memory and in key storage; TrackingSDK reads revenue and currency from them.
 */
public class OrderIdList {
    public String productId;
    public String devOrderId;
    public String currency;
    public float price;
}

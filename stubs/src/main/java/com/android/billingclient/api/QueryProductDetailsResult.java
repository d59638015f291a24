// Stand-in for Google Play Billing (a billing service, not rebuilt here): the products a
// details query found.
package com.android.billingclient.api;

import java.util.List;

public final class QueryProductDetailsResult {
    private final List<ProductDetails> productDetailsList;

    QueryProductDetailsResult(List<ProductDetails> list) {
        productDetailsList = list;
    }

    public List<ProductDetails> getProductDetailsList() { return productDetailsList; }
}

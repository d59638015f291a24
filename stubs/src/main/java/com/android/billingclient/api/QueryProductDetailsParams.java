// Stand-in for Google Play Billing (a billing service, not rebuilt here): the products whose
// details to fetch.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public final class QueryProductDetailsParams {
    final List<Product> products;

    private QueryProductDetailsParams(List<Product> products) {
        this.products = products;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private List<Product> list = new ArrayList<>();

        public Builder setProductList(List<Product> l) { list = new ArrayList<>(l); return this; }

        public QueryProductDetailsParams build() {
            if (list.isEmpty()) throw new IllegalArgumentException("Product list cannot be empty.");
            // Products of mixed types pass here; the library's build rejects them.
            return new QueryProductDetailsParams(list);
        }
    }

    public static final class Product {
        final String productId, type;

        private Product(String productId, String type) {
            this.productId = productId;
            this.type = type;
        }

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private String id, type;

            public Builder setProductId(String i) { id = i; return this; }
            public Builder setProductType(String t) { type = t; return this; }
            /**
             * A missing id or type passes here, while the library's build rejects either.
             */
            public Product build() { return new Product(id, type); }
        }
    }
}

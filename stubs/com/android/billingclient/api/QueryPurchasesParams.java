// Stand-in for the Play Billing library, which no registry here serves (see BillingClient).
package com.android.billingclient.api;

/** The stand-in holds in-app purchases only, so the product type asked for changes nothing. */
public class QueryPurchasesParams {
    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            return new QueryPurchasesParams();
        }
    }
}

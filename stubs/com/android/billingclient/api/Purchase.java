// Stand-in for the Play Billing library, which no registry here serves (see BillingClient).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

/** A completed purchase of one product, as the stand-in holds it. */
public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    boolean acknowledged;

    Purchase(String productId) {
        this.productId = productId;
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        return "token:" + productId;
    }
}

/* Stand-in for Play Billing: no store is reached; products come from catalog.tsv beside it, and it answers unpaid unless a test's own call makes a flow pay. */
package com.android.billingclient.api;

public class ConsumeParams {

    final String purchaseToken;

    private ConsumeParams(String purchaseToken) {
        this.purchaseToken = purchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String purchaseToken;

        public Builder setPurchaseToken(String purchaseToken) {
            this.purchaseToken = purchaseToken;
            return this;
        }

        public ConsumeParams build() {
            // Accepts a null token, which the real builder refuses.
            return new ConsumeParams(purchaseToken);
        }
    }
}

/* Stand-in for Play Billing: no store is reached; products come from catalog.tsv beside it, and it answers unpaid unless a test's own call makes a flow pay. */
package com.android.billingclient.api;

/** Every product in the catalog is of type "inapp", so the type asked for changes nothing. */
public class QueryPurchasesParams {

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        public Builder setProductType(String productType) {
            return this;
        }

        public QueryPurchasesParams build() {
            // The type is never stored or checked, so a build with no type set gives no error,
            // unlike Play Billing, which throws.
            return new QueryPurchasesParams();
        }
    }
}

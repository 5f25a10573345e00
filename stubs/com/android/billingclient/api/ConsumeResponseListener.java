/* Stand-in for Play Billing: no store is reached; products come from catalog.tsv beside it, and it answers unpaid unless a test's own call makes a flow pay. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

/* Stand-in for Play Billing: no store is reached; products come from catalog.tsv beside it, and it answers unpaid unless a test's own call makes a flow pay. */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingClient {

    private static boolean nextFlowPays;

    private final Context context;
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Map<String, ProductDetails> catalog = new LinkedHashMap<>();
    private final Map<String, Purchase> owned = new LinkedHashMap<>();
    private boolean ready;

    /** The stand-in answers unpaid: only a test's own call makes the next billing flow pay. */
    public static void payNextFlow() {
        nextFlowPays = true;
    }

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.purchasesUpdatedListener = listener;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalog.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                String[] field = line.split("\t");
                catalog.put(field[0], new ProductDetails(field[0], "inapp", field[1], field[2], field[3]));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing here, while the real builder turns on pending purchase support.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    private static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(BillingClientStateListener listener) {
        // Ready at once, and setup always reports 0 on the next looper turn; the real client
        // connects to Play and can fail or disconnect, which this stub never reports.
        ready = true;
        post(() -> listener.onBillingSetupFinished(new BillingResult(0, "")));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String productId = params.productDetailsParamsList.get(0).productDetails.getProductId();
        // No purchase screen opens: the listener gets a cancel with code 1 unless payNextFlow was
        // called, and the call itself always returns 0.
        if (!nextFlowPays) {
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(1, "User canceled"), null));
        } else {
            nextFlowPays = false;
            Purchase purchase = purchase(productId);
            owned.put(purchase.getPurchaseToken(), purchase);
            post(() -> purchasesUpdatedListener.onPurchasesUpdated(new BillingResult(0, ""), List.of(purchase)));
        }
        return new BillingResult(0, "");
    }

    private Purchase purchase(String productId) {
        try {
            JSONObject json = new JSONObject();
            json.put("orderId", "GPA." + UUID.randomUUID());
            json.put("packageName", context.getPackageName());
            json.put("productId", productId);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 1);
            json.put("purchaseToken", UUID.randomUUID().toString());
            return new Purchase(json.toString(), "");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (catalog.containsKey(product.productId)) {
                found.add(catalog.get(product.productId));
            }
        }
        post(() -> listener.onProductDetailsResponse(new BillingResult(0, ""), found));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        List<Purchase> purchases = new ArrayList<>(owned.values());
        post(() -> listener.onQueryPurchasesResponse(new BillingResult(0, ""), purchases));
    }

    /** Consumes an owned purchase (0); a token not owned gives 8. */
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        int code = owned.remove(params.purchaseToken) != null ? 0 : 8;
        post(() -> listener.onConsumeResponse(new BillingResult(code, ""), params.purchaseToken));
    }
}

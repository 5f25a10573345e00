/*
 * Bridges Google Play Billing to the Cocos script layer. In create, handlers are registered for
 * four script events: product query, payment, consumption and purchase query. Each handler posts
 * work through the application, decodes the JSON request and calls the billing client. Each reply
 * is written back into the same request object under "cont" and sent to script under the event
 * name that carried the request, so callers can match replies by their own fields. Product details
 * returned by a query are cached by id, and payment works only for ids that were queried first.
 */
package com.cocos.game.billing;

import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.cocos.game.AppActivity;
import com.cocos.game.BaseApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the purchase listener and the connection listener given to the billing client, so
 * this one instance receives all billing callbacks.
 */
public class BillingHelper implements PurchasesUpdatedListener, BillingClientStateListener {
    private static final String TAG = "BillingHelper";
    /**
     * Null until create runs, and every public billing method dereferences it, so create must be
     * called first.
     */
    private BillingClient  billingClient;//操作的核心类
    /**
     * These four names serve both as the script events listened for in create and as the event
     * names of the replies sent back.
     */
    private final String queryProducts = "queryProducts";
    private final String queryPurchases = "queryPurchases";
    private final String pay = "payProduct";
    private final String confirm = "confirmProduct";
    /**
     * Keyed by product id and filled only by successful product queries. Querying an id again
     * replaces its entry, and launchBillingFlow looks ids up here.
     */
    private Map<String, ProductDetails> productDetailsMap = new HashMap<>();//商品详情

    private static volatile BillingHelper INSTANCE = null;

    /**
     * Creates the shared instance on the first call and returns that same object afterwards.
     */
    public static BillingHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new BillingHelper();
        }
        return INSTANCE;
    }

    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Each listener receives the raw JSON string from script and forwards it to the matching
        // post method.
        BaseApplication.app.jbw.addScriptEventListener(queryProducts, arg -> postQueryProducts(arg));
        BaseApplication.app.jbw.addScriptEventListener(pay, arg -> postLaunchBillingFlow(arg));
        BaseApplication.app.jbw.addScriptEventListener(confirm, arg -> postConfirmPurchase(arg));
        BaseApplication.app.jbw.addScriptEventListener(queryPurchases, arg -> postQueryPurchases(arg));

        BillingClient.Builder builder =
                BillingClient.newBuilder(AppActivity.activity);
        builder.setListener(this);
        // The client accepts pending purchases, but handlePurchasesUpdated later drops any
        // purchase that is not in the purchased state.
        builder.enablePendingPurchases();
        billingClient = builder.build();
        // The connection is started only if the client is not already ready; the outcome goes to
        // onBillingSetupFinished, which only logs it.
        if (billingClient.isReady() == false) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }
    }


    /**
     * All four post methods share one pattern: log the request, then run the matching public
     * method later through the application's post, after decoding the string into a JSONObject.
     */
    private void postQueryProducts(String arg) {
        Log.d(TAG, "queryProducts: BillingClient arg = : " + arg);
        BaseApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                querySkuDetails(decode(arg));

            }
        });

    }

    /**
     * Malformed JSON is rethrown unchecked, so a bad request string throws inside the posted
     * runnable instead of producing a reply.
     */
    private JSONObject decode(String arg) {
        try {
            return new JSONObject(arg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    private void postLaunchBillingFlow(String arg) {
        Log.d(TAG, "launchBillingFlow arg = : " + arg);
        BaseApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                launchBillingFlow(decode(arg));
            }
        });
    }

    /**
     * Mutates and reuses the request object, so the reply keeps every request field and only cont
     * is replaced, e.g. {"seq":3,"cont":"sku1"} with arg "0" becomes {"seq":3,"cont":"0"}. A null
     * request becomes a fresh object with req 0, and a null arg removes cont because org.json
     * drops a key put with null.
     */
    private String encode(JSONObject reqArg, String arg) {
        try {
            if (reqArg == null) {
                reqArg = new JSONObject();
                reqArg.put("req", 0);
            }
            reqArg.put("cont", arg);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        return reqArg.toString();
    }

    private void postConfirmPurchase(String arg) {
        Log.d(TAG, "confirmPurchase arg = : " + arg);
        BaseApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                confirmPurchase(decode(arg));

            }
        });
    }

    private void postQueryPurchases(String arg) {
        Log.d(TAG, "queryPurchases arg = : " + arg);
        BaseApplication.getApplication().post(new Runnable() {
            @Override
            public void run() {
                queryPurchases(decode(arg));

            }
        });
    }

    private void dispatchEventToScript(String eventName, JSONObject reqArg, String arg) {
        // When reqArg is null the payload is forced to an empty string, so script receives
        // {"req":0,"cont":""}; otherwise arg is passed through unchanged.
        BaseApplication.app.jbw.dispatchEventToScript(eventName, this.encode(reqArg, reqArg==null?"":arg));
    }

    // sendBack to cocos creator
    private void sendBack(String eventName, JSONObject reqArg, String arg) {
        Log.d(TAG, "sendBack: arg = : " + eventName + "," + arg);
        // Dispatch is posted rather than run directly, so replies from billing client callbacks
        // also reach script through the application's post.
        BaseApplication.getApplication().post(() -> {
            dispatchEventToScript(eventName, reqArg, arg);
        });
    }

    //支付回调函数
    //When purchase is finished，callback will invoke
    //catch purchases
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // seq -1 marks a reply that no script request triggered, so script can tell it apart from
        // the response code that launchBillingFlow sends under the same payment event.
        JSONObject req = new JSONObject();
        try {
            req.put("seq", -1);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        handlePurchasesUpdated(pay, req, billingResult, purchases);
    }

    /**
     * Builds one JSON array entry per purchase in the purchased state (1 in the library's purchase
     * states); pending and unspecified purchases are skipped. A null list gives a reply without
     * cont, and a list with nothing purchased gives "[]".
     */
    private void handlePurchasesUpdated(String eventName, JSONObject reqArg, @NonNull BillingResult billingResult, @Nullable List<Purchase> purchases) {
        String jsonStr = null;
        if (purchases != null) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                if (purchase.getPurchaseState() != 1) {
                    continue;
                }

                Log.i(TAG, "ProductDetails " + purchase.toString());

                try {
                    JSONObject jsonObject = new JSONObject();

                    // Always true here, since every other state was skipped above.
                    jsonObject.put("isPurchased", purchase.getPurchaseState() == 1);
                    // The response code is repeated in each entry because the array is the only
                    // payload sent.
                    jsonObject.put("rspCode", billingResult.getResponseCode());
                    jsonObject.put("purchaseTime", purchase.getPurchaseTime());
                    jsonObject.put("orderId", purchase.getOrderId());
                    jsonObject.put("originalJson", purchase.getOriginalJson());
                    jsonObject.put("packageName", purchase.getPackageName());
                    jsonObject.put("signature", purchase.getSignature());
                    // Only the first product id of each purchase is reported.
                    jsonObject.put("sku", purchase.getProducts().get(0));
                    jsonObject.put("token", purchase.getPurchaseToken());
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    // A failed entry is logged and left out, and the rest of the array is still
                    // sent.
                    Log.d(TAG, e.getMessage(), e);
                }
            }

            jsonStr = jsonArray.toString();
        }
        sendBack(eventName, reqArg, jsonStr);
    }

    /**
     * Replies under the payment event with cont set to a response code string. It sends -12 if the
     * client is not connected, -11 if cont names an id not cached by an earlier product query, and
     * otherwise the code from launchBillingFlow. The purchase itself is reported later through
     * onPurchasesUpdated.
     */
    public void launchBillingFlow(JSONObject reqArg) {//launch pay process
        String rspCode;
        if (!billingClient.isReady()) {
            Log.d(TAG, "launchBillingFlow: BillingClient is not ready");
            rspCode = "-12";
        } else {
            ProductDetails productDetails = productDetailsMap.get(reqArg.optString("cont", ""));

            if (productDetails == null) {
                rspCode = "-11";
            } else {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();

                BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder =
                        BillingFlowParams.ProductDetailsParams.newBuilder();

                productDetailsParamsBuilder.setProductDetails(productDetails);
                // Exactly one product is bought per flow.
                productDetailsParamsList.add(productDetailsParamsBuilder.build());


                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setProductDetailsParamsList(productDetailsParamsList);
                BillingFlowParams billingFlowParams = builder.build();

                BillingResult billingResult = billingClient.launchBillingFlow(AppActivity.activity, billingFlowParams);
                int responseCode = billingResult.getResponseCode();
                Log.i(TAG, "launchBillingFlow: BillingResponse " + responseCode + " " + billingResult.getDebugMessage());
                rspCode = responseCode + "";
            }
        }
        sendBack(pay, reqArg, rspCode);
    }

    /**
     * When the client is not ready it returns without sending any reply, so script gets nothing
     * back for that request.
     */
    public void queryPurchases(JSONObject reqArg) {
        Log.d(TAG, "queryPurchases");
        if (!billingClient.isReady()) {
            return;
        }
        QueryPurchasesParams.Builder builder = QueryPurchasesParams.newBuilder();
        // Only one-time products are queried, and the result goes through the same purchased-state
        // filtering as payment results, under the queryPurchases event.
        builder.setProductType("inapp");
        billingClient.queryPurchasesAsync(builder.build(), (billingResult, purchases) -> {
            onQueryPurchasesResponse(reqArg, billingResult, purchases);
        });
    }

    private void onQueryPurchasesResponse(JSONObject reqArg, BillingResult billingResult, List<Purchase> purchases) {
        handlePurchasesUpdated(queryPurchases, reqArg, billingResult, purchases);
    }

    /**
     * Reads cont as comma-separated product ids. If the client is not ready, or no usable id
     * remains, it replies at once without cont.
     */
    public void querySkuDetails(JSONObject reqArg) {
        if (!billingClient.isReady()) {
            Log.d(TAG, "queryProducts: BillingClient is not ready");
            sendBack(queryProducts, reqArg, null);
            return;
        }

        List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
        // For example "a,,b," splits into a, empty, b because String.split drops trailing empties;
        // the empty id is skipped and two products are queried.
        String[] skus = reqArg.optString("cont", "").split(",");
        for (int i = 0; i < skus.length; i++) {
            if ("".equals(skus[i])) {
                continue;
            }

            QueryProductDetailsParams.Product.Builder productBuilder =
                    QueryProductDetailsParams.Product.newBuilder();
            productBuilder.setProductId(skus[i]);
            productBuilder.setProductType("inapp");
            productList.add(productBuilder.build());
        }

        if (productList.size() == 0) {
            Log.d(TAG, "queryProducts: skus is empty");
            sendBack(queryProducts, reqArg, null);
            return;
        }

        QueryProductDetailsParams.Builder builder = QueryProductDetailsParams.newBuilder();

        builder.setProductList(productList);

        QueryProductDetailsParams params = builder.build();

        billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
            onQueryProductsResponse(reqArg, billingResult, productDetailsList);
        });
    }

    private void onQueryProductsResponse(JSONObject reqArg, BillingResult billingResult, List<ProductDetails> productDetailsList) {
        Log.i(TAG, "ProductDetails " + billingResult.getResponseCode() + " , " + billingResult.getDebugMessage());//rspCode and debugMessage
        String jsonStr = null;
        // Only response code 0 (OK) builds an array and fills the cache; any other code replies
        // without cont.
        if (billingResult.getResponseCode() == 0) {
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < productDetailsList.size(); i++) {
                ProductDetails productDetails = productDetailsList.get(i);
                // Caching happens before the JSON is built, so a product whose entry fails to
                // serialize can still be bought.
                productDetailsMap.put(productDetails.getProductId(), productDetails);
                Log.i(TAG, "ProductDetails " + productDetails.toString());

                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("description", productDetails.getDescription());
                    jsonObject.put("sku", productDetails.getProductId());
                    jsonObject.put("title", productDetails.getTitle());
                    jsonObject.put("ptype", productDetails.getProductType());
                    jsonObject.put("price", productDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());//String type
                    jsonArray.put(jsonObject);
                } catch (JSONException e) {
                    Log.d(TAG, e.getMessage(), e);
                }
            }
            jsonStr = jsonArray.toString();
        }
        sendBack(queryProducts, reqArg, jsonStr);
    }

    /**
     * Consumes the purchase whose token is in cont, which lets that one-time product be bought
     * again. No readiness check is made before calling the client.
     */
    public void confirmPurchase(JSONObject reqArg) {//consume
        Log.d(TAG, "confirmPurchase : " + reqArg.optString("cont", ""));

        ConsumeParams.Builder builder = ConsumeParams.newBuilder();
        builder.setPurchaseToken(reqArg.optString("cont", ""));

        ConsumeParams consumeParams = builder.build();

        ConsumeResponseListener listener = (billingResult, outToken) ->
        {
            handleConsumeResponse(reqArg, billingResult, outToken);
        };

        billingClient.consumeAsync(consumeParams, listener);
    }

    private void handleConsumeResponse(JSONObject reqArg, BillingResult billingResult, String
            outToken) {
        Log.i(TAG, "onConsumeResponse: " + billingResult.getResponseCode());
        // Script receives the string "true" or "false" under the confirm event, depending on
        // whether the response code is 0.
        sendBack(confirm, reqArg, (billingResult.getResponseCode() == 0)+"");
    }

    @Override
    public void onBillingServiceDisconnected() {
        // Only logs; nothing here restarts the connection, so later requests take their not-ready
        // paths.
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    //连接结果回调
    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d(TAG, "onBillingSetupFinished: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
    }
}

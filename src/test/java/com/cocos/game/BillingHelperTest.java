package com.cocos.game;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class BillingHelperTest extends RunningApp {

    /** The reply's JSON, after checking it came back under the request's event name. */
    private JSONObject reply(String event, String line) throws Exception {
        assertEquals(event + " ", line.substring(0, event.length() + 1));
        return new JSONObject(line.substring(event.length() + 1));
    }

    /**
     * cont holds JSON as a string, so the array is parsed a second time.
     */
    private JSONArray cont(String event, String line) throws Exception {
        return new JSONArray(reply(event, line).getString("cont"));
    }

    @Test
    public void queryProductsAnswersTheKnownIds() throws Exception {
        // The empty entry and the unknown id nope are dropped, and the two known ids come back as
        // gem_100 then no_ads.
        List<String> lines = send("queryProducts", "{\"seq\":1,\"cont\":\"gem_100,,no_ads,nope\"}");
        assertEquals(1, lines.size());
        JSONArray products = cont("queryProducts", lines.get(0));
        assertEquals(2, products.length());
        JSONObject gems = products.getJSONObject(0);
        assertEquals("gem_100", gems.getString("sku"));
        assertEquals("100 Gems", gems.getString("title"));
        assertEquals("inapp", gems.getString("ptype"));
        assertEquals("$0.99", gems.getString("price"));
        assertEquals("no_ads", products.getJSONObject(1).getString("sku"));
        assertEquals(1, reply("queryProducts", lines.get(0)).getInt("seq"));
    }

    @Test
    public void emptyProductListGetsNoCont() {
        // A list of only commas asks for nothing, so the reply carries seq alone and no cont key.
        assertEquals(List.of("queryProducts {\"seq\":6}"), send("queryProducts", "{\"seq\":6,\"cont\":\",\"}"));
    }

    @Test
    public void payProductLaunchesThenReportsTheUnpaidOutcome() {
        send("queryProducts", "{\"seq\":1,\"cont\":\"gem_100\"}");
        assertEquals(List.of("payProduct {\"seq\":2,\"cont\":\"0\"}", "payProduct {\"seq\":-1}"),
                send("payProduct", "{\"seq\":2,\"cont\":\"gem_100\"}"));
    }

    @Test
    public void productNotQueriedCannotBePaid() {
        // Paying needs the product's details from an earlier queryProducts; without them the reply
        // is -11.
        assertEquals(List.of("payProduct {\"seq\":3,\"cont\":\"-11\"}"), send("payProduct", "{\"seq\":3,\"cont\":\"gem_100\"}"));
    }

    @Test
    public void confirmProductOfATokenNotOwnedIsFalse() {
        assertEquals(List.of("confirmProduct {\"seq\":4,\"cont\":\"false\"}"), send("confirmProduct", "{\"seq\":4,\"cont\":\"x\"}"));
    }

    @Test
    public void queryPurchasesListsNothingUnpaid() {
        assertEquals(List.of("queryPurchases {\"seq\":5,\"cont\":\"[]\"}"), send("queryPurchases", "{\"seq\":5}"));
    }

    @Test
    public void paidPurchaseIsReportedListedAndConsumed() throws Exception {
        send("queryProducts", "{\"seq\":1,\"cont\":\"no_ads\"}");
        // Makes only this next flow pay, so the purchase is recorded as owned and delivered with
        // the update.
        BillingClient.payNextFlow();
        List<String> lines = send("payProduct", "{\"seq\":2,\"cont\":\"no_ads\"}");
        assertEquals("payProduct {\"seq\":2,\"cont\":\"0\"}", lines.get(0));
        JSONObject purchase = cont("payProduct", lines.get(1)).getJSONObject(0);
        assertEquals(-1, reply("payProduct", lines.get(1)).getInt("seq"));
        assertEquals("no_ads", purchase.getString("sku"));
        assertEquals(true, purchase.getBoolean("isPurchased"));
        assertEquals("com.cocos.game", purchase.getString("packageName"));
        String token = purchase.getString("token");

        JSONArray owned = cont("queryPurchases", send("queryPurchases", "{\"seq\":5}").get(0));
        assertEquals(token, owned.getJSONObject(0).getString("token"));
        String confirm = "{\"seq\":4,\"cont\":\"" + token + "\"}";
        assertEquals(List.of("confirmProduct {\"seq\":4,\"cont\":\"true\"}"), send("confirmProduct", confirm));
        // confirmProduct consumed the purchase, so the owned list is empty again.
        assertEquals(0, cont("queryPurchases", send("queryPurchases", "{\"seq\":5}").get(0)).length());
    }
}

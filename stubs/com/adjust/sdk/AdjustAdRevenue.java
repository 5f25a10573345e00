/* Stand-in for the Adjust SDK: nothing reaches a server; it reports with Log what it would send. */
package com.adjust.sdk;

public class AdjustAdRevenue {

    final String source;
    Double revenue;
    String currency;

    public AdjustAdRevenue(String source) {
        this.source = source;
    }

    public void setRevenue(Double revenue, String currency) {
        this.revenue = revenue;
        this.currency = currency;
    }
}

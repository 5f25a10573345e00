/* Stand-in for the Adjust SDK: nothing reaches a server; it reports with Log what it would send. */
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
}

/* Stand-in for the Adjust SDK: nothing reaches a server; it reports with Log what it would send. */
package com.adjust.sdk;

public interface OnDeviceIdsRead {
    void onGoogleAdIdRead(String googleAdId);
}

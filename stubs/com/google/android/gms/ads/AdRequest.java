/* Stand-in for Google Mobile Ads: no ad is fetched; a placeholder ad fills each request and plays on the main looper. */
package com.google.android.gms.ads;

public class AdRequest {
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

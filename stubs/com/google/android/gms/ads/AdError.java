/* Stand-in for Google Mobile Ads: no ad is fetched; a placeholder ad fills each request and plays on the main looper. */
package com.google.android.gms.ads;

public class AdError {

    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Returns only the message, where the SDK's AdError gives a fuller description.
        return message;
    }
}

// Stand-in for the Google ads SDK class AdRequest, not the real SDK.
package com.google.android.gms.ads;

/** An empty ad request. */
public class AdRequest {
    /** Builds an empty request. */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

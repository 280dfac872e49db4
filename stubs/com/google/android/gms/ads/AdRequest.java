/*
 * Stand-in for the ads SDK, which no registry here serves and which is not rebuilt: no ad network
 * is reached, so every request fails with ERROR_CODE_NO_FILL. Only the members the app calls.
 */
package com.google.android.gms.ads;

public final class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

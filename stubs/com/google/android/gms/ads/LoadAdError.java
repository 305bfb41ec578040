/*
 * Stand-in for the ads SDK's load error (an ad service is not rebuilt here).
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {

    public LoadAdError(String message) {
        super(message);
    }
}

/*
 * Stand-in for the Google Mobile Ads SDK (play-services-ads), which no registry serves: an ad
 * service is not rebuilt. AdView shows no ad; every request fails with "no fill".
 */
package com.google.android.gms.ads;

public final class LoadAdError {
    private final int code;
    private final String message;

    public LoadAdError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdRequest: the ad service is not rebuilt here.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}

package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's AdSize, with the two sizes that the app asks for.
 */
public class AdSize {
    public static final AdSize BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();
}

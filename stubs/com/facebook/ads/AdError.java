package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's AdError; the stand-in ads only ever report no fill.
 */
public class AdError {
}

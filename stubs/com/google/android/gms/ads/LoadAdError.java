/* Stand-in for the Google Mobile Ads SDK: an ad that could not be loaded. */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
}

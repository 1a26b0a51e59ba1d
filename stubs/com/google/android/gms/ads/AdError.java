/* Stand-in for the Google Mobile Ads SDK: an ad that could not be shown. */
package com.google.android.gms.ads;

/**
 * No code, message or domain, which the SDK's AdError always carries.
 */
public class AdError {
}

/* Stand-in for the Google Mobile Ads SDK: what MobileAds.initialize reports; it holds nothing. */
package com.google.android.gms.ads.initialization;

/**
 * An empty class here; the SDK's InitializationStatus is an interface giving each adapter's
 * status.
 */
public class InitializationStatus {
}

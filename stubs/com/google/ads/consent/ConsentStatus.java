/* Stand-in for the Consent SDK: the user's choice on ads, UNKNOWN until one is made. */
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

// Stand-in for the consent library, which no registry serves: the statuses the app reads.
package com.google.ads.consent;

public enum ConsentStatus {
    UNKNOWN,
    NON_PERSONALIZED,
    PERSONALIZED
}

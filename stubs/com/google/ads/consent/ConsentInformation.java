// Stand-in for the consent library, which no registry serves. One instance per app keeps the
// consent status (UNKNOWN until set). No consent server can be reached, so an update request
// always fails and the user's location stays unknown.
package com.google.ads.consent;

import android.content.Context;

public class ConsentInformation {

    private static ConsentInformation instance;

    private ConsentStatus consentStatus = ConsentStatus.UNKNOWN;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (instance == null) {
            instance = new ConsentInformation();
        }
        return instance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        // Fails at once on the caller's thread, unlike the real library, which asks its server
        // before calling back.
        listener.onFailedToUpdateConsentInfo("No consent server answers for " + publisherIds.length
                + " publisher id(s).");
    }

    /**
     * True while the location is unknown, which it stays since no update succeeds.
     */
    public boolean isRequestLocationInEeaOrUnknown() {
        return true;
    }

    public ConsentStatus getConsentStatus() {
        return consentStatus;
    }

    public void setConsentStatus(ConsentStatus consentStatus) {
        this.consentStatus = consentStatus;
    }
}

/*
 * Holds the waitlist entries returned by a response, together with the status, message and paging
 * fields inherited from its base.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetWaitlistEntriesResponse extends BaseMindBodyResponse {
    /**
     * Stays null until set, so callers check it before iterating.
     */
    private List<WaitlistEntry> waitlistEntries;

    public List<WaitlistEntry> getWaitlistEntries() {
        return waitlistEntries;
    }

    public void setWaitlistEntries(List<WaitlistEntry> waitlistEntries) {
        this.waitlistEntries = waitlistEntries;
    }

    @Override
    public String toString() {
        return "GetServicesResponse [waitlistEntries=" + waitlistEntries + ", getStatus()="
            + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
            + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
            + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

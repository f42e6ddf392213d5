/*
 * Carries the Time list of an active-session-times reply alongside the status, message and paging
 * values inherited from BaseMindBodyResponse; the setter keeps the caller's list itself, not a
 * copy.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetActiveSessionTimesResponse extends BaseMindBodyResponse {

    private List<Time> times;

    public GetActiveSessionTimesResponse() {
    }

    public List<Time> getTimes() {
        return times;
    }

    public void setTimes(List<Time> times) {
        this.times = times;
    }

    @Override
    public String toString() {
        // A list that was never set prints as null here.
        return "GetActiveSessionTimesResponse [times=" + times + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

/*
 * Carries the Visit list of a visits reply plus the inherited status and paging values, and
 * supplies a comparator that puts the visits in start-time order.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetVisitsResponse extends BaseMindBodyResponse {

    private List<Visit> visits;

    public GetVisitsResponse() {
    }

    public List<Visit> getVisits() {
        return visits;
    }

    public void setVisits(List<Visit> visits) {
        this.visits = visits;
    }

    /**
     * Sorts by start time, earliest first. Visits with no start time go last, and two of them
     * compare as equal.
     */
    public static Comparator<Visit> getVisitComparatorByDate() {
        // A new comparator per call; it keeps no state, so one instance serves any number of
        // sorts.
        return new Comparator<Visit>() {

            @Override
            public int compare(Visit lhs, Visit rhs) {
                // The null cases are handled before compareTo, which would throw on a null start.
                // Example: visits at 18:00, with no start, and at 07:30 sort as 07:30, 18:00, then
                // the one without a start.
                if (lhs.getStartDateTime() == null && rhs.getStartDateTime() == null) {
                    return 0;
                } else if (lhs.getStartDateTime() == null && rhs.getStartDateTime() != null) {
                    return 1;
                } else if (lhs.getStartDateTime() != null && rhs.getStartDateTime() == null) {
                    return -1;
                }
                return lhs.getStartDateTime().compareTo(rhs.getStartDateTime());
            }
        };
    }

    @Override
    public String toString() {
        return "GetVisitsResponse [visits=" + visits + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
                + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex()
                + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

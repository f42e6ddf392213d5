/*
 * Carries the ScheduleItem list of a bookable-items reply plus the inherited status and paging
 * values, and supplies a comparator that callers can hand to a sort to put the items in time
 * order.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetBookableItemsResponse extends BaseMindBodyResponse {

    private List<ScheduleItem> scheduleItems;

    public GetBookableItemsResponse() {
    }

    public List<ScheduleItem> getScheduleItems() {
        return scheduleItems;
    }

    public void setScheduleItems(List<ScheduleItem> scheduleItems) {
        this.scheduleItems = scheduleItems;
    }

    /**
     * Sorts by start time, earliest first. Items with no start time go last, and two of them
     * compare as equal.
     */
    public static Comparator<ScheduleItem> getItemComparatorByDate() {
        // Each call builds a new comparator; it keeps no state, so one instance serves any number
        // of sorts.
        return new Comparator<ScheduleItem>() {

            @Override
            public int compare(ScheduleItem lhs, ScheduleItem rhs) {
                // The three null branches must come first, since compareTo on a null start time
                // would throw NullPointerException. Example: starts of 10:00, none and 09:00 sort
                // to 09:00, 10:00, then the one with none.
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
        return "GetBookableItemsResponse [scheduleItems=" + scheduleItems + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

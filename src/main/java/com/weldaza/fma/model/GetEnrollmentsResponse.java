/*
 * Carries the enrollments of an enrollments reply, each as a ClassSchedule, plus the inherited
 * status and paging values, and supplies a comparator that orders them by start date.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetEnrollmentsResponse extends BaseMindBodyResponse {

    private List<ClassSchedule> enrollments;

    public GetEnrollmentsResponse() {
    }

    public List<ClassSchedule> getEnrollments() {
        return enrollments;
    }

    public void setEnrollments(List<ClassSchedule> enrollments) {
        this.enrollments = enrollments;
    }

    /**
     * Sorts by start date, earliest first. Schedules with no start date go last, and two of them
     * compare as equal.
     */
    public static Comparator<ClassSchedule> getClassScheduleByDate() {
        // A fresh stateless comparator per call; it reads only getStartDate, so it works on any
        // ClassSchedule list, not only this response's.
        return new Comparator<ClassSchedule>() {

            @Override
            public int compare(ClassSchedule lhs, ClassSchedule rhs) {
                // Nulls are checked before compareTo, which would throw on a null date. Example:
                // starts on the 5th, none and the 2nd sort to the 2nd, the 5th, then the one
                // without a date.
                if (lhs.getStartDate() == null && rhs.getStartDate() == null) {
                    return 0;
                } else if (lhs.getStartDate() == null && rhs.getStartDate() != null) {
                    return 1;
                } else if (lhs.getStartDate() != null && rhs.getStartDate() == null) {
                    return -1;
                }
                return lhs.getStartDate().compareTo(rhs.getStartDate());
            }
        };
    }

    @Override
    public String toString() {
        return "GetEnrollmentsResponse [enrollments=" + enrollments + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

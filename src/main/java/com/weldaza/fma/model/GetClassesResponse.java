/*
 * Wraps the list of classes from a response together with the status and paging fields of its
 * base, and supplies a comparator that orders those classes by start time. Each call builds a new
 * comparator, which holds no state.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetClassesResponse extends BaseMindBodyResponse {
    private List<ClassData> classes;

    public List<ClassData> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassData> classes) {
        this.classes = classes;
    }
    
    public static Comparator<ClassData> getClassDataComparatorByDate() {
        return new Comparator<ClassData>() {

            @Override
            public int compare(ClassData lhs, ClassData rhs) {
                // Classes without a start time sort after dated ones: a null start against a date
                // gives 1, so sorting [none, 9:00, 8:00] yields [8:00, 9:00, none]; two missing
                // starts compare equal.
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
        // Prints the class list followed by the inherited status and paging values.
        return "GetClassesResponse [classes=" + classes + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + "]";
    }

}

/*
 * Carries the SessionType list of a session-types reply plus the inherited status and paging
 * values, and supplies a comparator that groups them by program id.
 */
package com.weldaza.fma.model;

import java.util.Comparator;
import java.util.List;

public class GetSessionTypesResponse extends BaseMindBodyResponse {

    private List<SessionType> sessionTypes;

    public GetSessionTypesResponse() {
    }

    public List<SessionType> getSessionTypes() {
        return sessionTypes;
    }

    public void setSessionTypes(List<SessionType> sessionTypes) {
        this.sessionTypes = sessionTypes;
    }

    /**
     * Sorts by program id, lowest first.
     */
    public static Comparator<SessionType> getSessionTypeComparatorByProgramID() {
        return new Comparator<SessionType>() {

            @Override
            public int compare(SessionType lhs, SessionType rhs) {
                // getProgramID turns a null id into 0 and stores it, so types without one sort
                // first and sorting leaves their field set to 0. Example: ids 7, null and 3 sort
                // to 0, 3, 7.
                return lhs.getProgramID() < rhs.getProgramID() ? -1
                        : (lhs.getProgramID() == rhs.getProgramID() ? 0 : 1);
            }
        };
    }

    @Override
    public String toString() {
        return "GetSessionTypesResponse [sessionTypes=" + sessionTypes + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

package com.weldaza.fma.model;

import java.util.List;

/**
 * Response carrying one class together with its visit list.
 */
public class GetClassVisitsResponse extends BaseMindBodyResponse {
    private ClassData classData;

    public ClassData getClassData() {
        return classData;
    }

    public void setClassData(ClassData classData) {
        this.classData = classData;
    }

    /**
     * Determines if a visit exists for a particular client identifier.
     *
     * @param clientId the client identifier for which to check for a visit.
     * @return a boolean indicating whether a visit exists for the client identifier.
     */
    public boolean hasVisit(String clientId) {
        if (classData != null) {
            List<Visit> visits = classData.getVisits();
            if (visits != null) {
                for (Visit v : visits) {
                    if (v.getClient() != null && v.getClient().getId().equals(clientId)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns a client's signed-in visit given their client identifier.
     *
     * @param clientId the client identifier whose visit should be returned.
     * @return the signed-in visit belonging to the client, or null if there is none.
     */
    public Visit getVisit(String clientId) {
        if (classData != null) {
            List<Visit> visits = classData.getVisits();
            if (visits != null) {
                for (Visit v : visits) {
                    Client c = v.getClient();
                    if (clientId != null && c != null && clientId.equals(v.getClient().getId()) && Boolean.TRUE.equals(v.getSignedIn())) {
                        return v;
                    }
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "GetClassVisitsResponse [classData=" + classData + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()=" + getResultCount()
                + ", getCurrentPageIndex()=" + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount()
                + ", isSuccess()=" + isSuccess() + "]";
    }

}

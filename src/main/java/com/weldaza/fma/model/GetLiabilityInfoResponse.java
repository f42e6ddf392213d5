/*
 * Carries the LiabilityInfo of a liability reply, holding whether a release must be accepted and
 * its text, together with the status, message and paging values inherited from
 * BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

public class GetLiabilityInfoResponse extends BaseMindBodyResponse {

    private LiabilityInfo liabilityInfo;

    public GetLiabilityInfoResponse() {
    }

    public LiabilityInfo getLiabilityInfo() {
        return liabilityInfo;
    }

    public void setLiabilityInfo(LiabilityInfo liabilityInfo) {
        this.liabilityInfo = liabilityInfo;
    }

    @Override
    public String toString() {
        // A missing info object prints as null.
        return "GetLiabilityInfoResponse [liabilityInfo=" + liabilityInfo + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

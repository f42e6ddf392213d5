/*
 * Carries the referral-type names of a client-referral-types reply as a list of plain strings,
 * together with the status, message and paging values inherited from BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetClientReferralTypesResponse extends BaseMindBodyResponse {

    /**
     * Null until set; an empty list and an unset one are different states that callers may need to
     * tell apart.
     */
    private List<String> clientReferralTypes;

    public GetClientReferralTypesResponse() {
    }

    public List<String> getClientReferralTypes() {
        return clientReferralTypes;
    }

    public void setClientReferralTypes(List<String> clientReferralTypes) {
        this.clientReferralTypes = clientReferralTypes;
    }

    @Override
    public String toString() {
        return "GetClientReferralTypesResponse [clientReferralTypes=" + clientReferralTypes + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

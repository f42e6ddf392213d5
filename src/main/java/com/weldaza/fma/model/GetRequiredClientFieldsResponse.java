/*
 * Carries the names of required client fields from a required-fields reply as plain strings,
 * together with the status, message and paging values inherited from BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetRequiredClientFieldsResponse extends BaseMindBodyResponse {

    /**
     * Null until set; the getter returns this list itself, so callers that change it change the
     * response.
     */
    private List<String> requiredClientFields;

    public GetRequiredClientFieldsResponse() {
    }

    public List<String> getRequiredClientFields() {
        return requiredClientFields;
    }

    public void setRequiredClientFields(List<String> requiredClientFields) {
        this.requiredClientFields = requiredClientFields;
    }

    @Override
    public String toString() {
        return "GetRequiredClientFieldsResponse [requiredClientFields=" + requiredClientFields
                + ", getStatus()=" + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

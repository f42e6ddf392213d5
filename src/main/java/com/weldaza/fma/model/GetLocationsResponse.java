/*
 * Carries the Location list of a locations reply together with the status, message and paging
 * values inherited from BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetLocationsResponse extends BaseMindBodyResponse {

    private List<Location> locations;

    public GetLocationsResponse() {
    }

    public void setLocations(List<Location> locations) {
        this.locations = locations;
    }

    @Override
    public String toString() {
        // Each Location prints all sixteen of its fields, so this string grows quickly with the
        // list.
        return "GetLocationsResponse [locations=" + locations + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

/*
 * Carries the Program list of a programs reply together with the status, message and paging values
 * inherited from BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetProgramsResponse extends BaseMindBodyResponse {

    /**
     * Null until setPrograms is called; the getter returns the stored list itself, so edits made
     * through it change this response.
     */
    private List<Program> programs;

    public GetProgramsResponse() {
    }

    public List<Program> getPrograms() {
        return programs;
    }

    public void setPrograms(List<Program> programs) {
        this.programs = programs;
    }

    @Override
    public String toString() {
        return "GetProgramsResponse [programs=" + programs + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

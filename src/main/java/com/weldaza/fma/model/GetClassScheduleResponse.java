/*
 * Carries the single ClassSchedule of a class-schedule reply together with the status, message and
 * paging values inherited from BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

public class GetClassScheduleResponse extends BaseMindBodyResponse {

    private ClassSchedule classSchedule;

    public GetClassScheduleResponse() {
    }

    public void setClassSchedule(ClassSchedule classSchedule) {
        this.classSchedule = classSchedule;
    }

    @Override
    public String toString() {
        // The schedule is rendered by ClassSchedule's toString, or as null when it was never set.
        return "GetClassScheduleResponse [classSchedule=" + classSchedule + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

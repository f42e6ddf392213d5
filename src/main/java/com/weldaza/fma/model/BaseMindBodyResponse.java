package com.weldaza.fma.model;

import com.weldaza.fma.R;

/**
 * The fields every booking API reply carries. A reply succeeds when its status is "Success".
 * Every field is null until the parser sets it.
 */
public class BaseMindBodyResponse {

    public static final String STATUS_SUCCESS = "Success";

    private String status;
    private String errorCode;
    private String message;
    private String xmlDetail;
    private Integer resultCount;
    private Integer currentPageIndex;
    private Integer totalPageCount;

    public BaseMindBodyResponse() {
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getXmlDetail() {
        return xmlDetail;
    }

    public void setXmlDetail(String xmlDetail) {
        this.xmlDetail = xmlDetail;
    }

    public Integer getResultCount() {
        return resultCount;
    }

    public void setResultCount(Integer resultCount) {
        this.resultCount = resultCount;
    }

    public Integer getCurrentPageIndex() {
        return currentPageIndex;
    }

    public void setCurrentPageIndex(Integer currentPageIndex) {
        this.currentPageIndex = currentPageIndex;
    }

    public Integer getTotalPageCount() {
        return totalPageCount;
    }

    public void setTotalPageCount(Integer totalPageCount) {
        this.totalPageCount = totalPageCount;
    }

    /**
     * True when the status is "Success". A null status gives false.
     */
    public boolean isSuccess() {
        return STATUS_SUCCESS.equals(status);
    }

    /**
     * The string resource explaining the reply to the user. R.string.empty_message means that no
     * text is mapped; subclasses map their server messages.
     */
    public int getHumanizedMessageResource() {
        return R.string.empty_message;
    }

    @Override
    public String toString() {
        return "BaseMindBodyResponse [status=" + status + ", errorCode=" + errorCode + ", message=" + message
                + ", xmlDetail=" + xmlDetail + ", resultCount=" + resultCount + ", currentPageIndex="
                + currentPageIndex + ", totalPageCount=" + totalPageCount + "]";
    }
}

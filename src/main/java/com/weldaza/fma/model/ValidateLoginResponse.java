/*
 * Result of a login check, adding the matched client to what the inherited getters report: status,
 * message, XML detail, result count and paging, all of which toString prints through those
 * getters.
 */
package com.weldaza.fma.model;

public class ValidateLoginResponse extends BaseMindBodyResponse {

    private Client client;

    public ValidateLoginResponse() {
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public String toString() {
        return "ValidateLoginResponse [client=" + client + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
                + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex()
                + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

/*
 * Carries the one Client of an account-balances reply together with the status, message and paging
 * values inherited from BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

public class GetClientAccountBalancesResponse extends BaseMindBodyResponse {

    private Client client;

    public GetClientAccountBalancesResponse() {
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public String toString() {
        // The client appears through its own toString, or as null before setClient is called.
        return "GetClientAccountBalancesResponse [client=" + client + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

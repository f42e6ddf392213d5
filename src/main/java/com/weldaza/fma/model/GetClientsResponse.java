/*
 * Carries a single Client from a clients reply, not a list, together with the status, message and
 * paging values inherited from BaseMindBodyResponse.
 */
package com.weldaza.fma.model;

public class GetClientsResponse extends BaseMindBodyResponse {

    /**
     * Null until setClient is called; getClient hands back that same object.
     */
    private Client client;

    public GetClientsResponse() {
    }

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public String toString() {
        return "GetClientsResponse [client=" + client + ", getStatus()=" + getStatus() + ", getMessage()="
                + getMessage() + ", getXmlDetail()=" + getXmlDetail() + ", getResultCount()="
                + getResultCount() + ", getCurrentPageIndex()=" + getCurrentPageIndex()
                + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

/*
 * Adds a list of accepted card type names to the fields and status check it inherits from the base
 * reply.
 */
package com.weldaza.fma.model;

import java.util.List;

public class GetAcceptedCardTypeResponse extends BaseMindBodyResponse {

    /**
     * Null until set; getCards returns the stored list itself rather than an empty one, so callers
     * must handle null.
     */
    private List<String> cards;

    public GetAcceptedCardTypeResponse() {
    }

    public List<String> getCards() {
        return cards;
    }

    public void setCards(List<String> cards) {
        this.cards = cards;
    }

    @Override
    public String toString() {
        return "GetAcceptedCardTypeResponse [cards=" + cards + ", getStatus()=" + getStatus()
                + ", getMessage()=" + getMessage() + ", getXmlDetail()=" + getXmlDetail()
                + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }
}

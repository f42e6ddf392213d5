/*
 * Holds one stored card's summary, filled by setters with no validation; every field is text and
 * may be null until set.
 */
package com.weldaza.fma.model;

import java.io.Serializable;

/**
 * A client's stored credit card: only the card type, the last four digits and the billing details.
 */
public class ClientCreditCard implements Serializable {

    /**
     * Changing it makes cards serialized under the old value unreadable.
     */
    private static final long serialVersionUID = 3785766147319992199L;
    private String cardType;
    /**
     * As a String it keeps leading zeros: a card ending 0042 keeps 0042, where an int would hold
     * 42.
     */
    private String lastFour;
    private String cardHolder;
    /**
     * Month and year are kept as separate strings and are never combined or range-checked here, so
     * a value like 13 is accepted.
     */
    private String expMonth;
    private String expYear;
    private String address;
    private String postalCode;

    public ClientCreditCard() {
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getLastFour() {
        return lastFour;
    }

    public void setLastFour(String lastFour) {
        this.lastFour = lastFour;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getExpMonth() {
        return expMonth;
    }

    public void setExpMonth(String expMonth) {
        this.expMonth = expMonth;
    }

    public String getExpYear() {
        return expYear;
    }

    public void setExpYear(String expYear) {
        this.expYear = expYear;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    @Override
    public String toString() {
        // Every stored field is printed; this is the text Client.toString nests for its card.
        return "ClientCreditCard [cardType=" + cardType + ", lastFour=" + lastFour + ", cardHolder="
                + cardHolder + ", expMonth=" + expMonth + ", expYear=" + expYear + ", address=" + address
                + ", postalCode=" + postalCode + "]";
    }
}

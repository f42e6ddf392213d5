/*
 * Wraps the result of adding or updating a client and maps a required-field message to the profile
 * error text.
 */
package com.weldaza.fma.model;

import com.weldaza.fma.R;

import java.util.regex.Pattern;

public class AddOrUpdateClientResponse extends BaseMindBodyResponse {

    private Client client;

    public Client getClient() {
        return client;
    }

    public void setClient(Client client) {
        this.client = client;
    }

    @Override
    public String toString() {
        return "AddOrUpdateClientResponse [client=" + client + ", getStatus()="
                + getStatus() + ", getMessage()=" + getMessage() + ", getXmlDetail()="
                + getXmlDetail() + ", getResultCount()=" + getResultCount() + ", getCurrentPageIndex()="
                + getCurrentPageIndex() + ", getTotalPageCount()=" + getTotalPageCount() + "]";
    }

    @Override
    public int getHumanizedMessageResource() {
        int messageResValue;
        // Only the client's first message is checked, as a full match, so "Email is required."
        // maps to the profile error. The final "." in the pattern matches any one character.
        if(Pattern.matches("(.*) is required.", getClient().getMessages().get(0))) {
            messageResValue = R.string.profile_updatemyinfo_error_humanized_error; 
        } else {
            messageResValue = super.getHumanizedMessageResource();
        }
        
        return messageResValue;
    }
}

/*
 * Asks the class service to remove one waitlist entry and reads the status-only reply into a
 * BaseMindBodyResponse. The entry id travels as the request's String parameter into
 * buildSoapMessage, and parseResponse reads only the common status fields of the result.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.StatusResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Removes a waitlist entry.
 */
public class AsyncRemoveWaitlistRequest extends AsyncSoapServerRequestTask<String, BaseMindBodyResponse> {

    /**
     * @param tag             The tag handed back to the listener with the response
     * @param mgr             The {@link CredentialsManager}
     * @param waitlistEntryId The waitlist entry id
     */
    public AsyncRemoveWaitlistRequest(String tag, CredentialsManager mgr, String waitlistEntryId) {
        // The waitlist entry id is the whole parameter, so no wrapper type is needed for a single
        // string.
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/RemoveFromWaitlist", mgr,
              waitlistEntryId);
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, String param) {
        return SoapMessageBuilder.buildRemoveWaitlistSoapMessage(credentials, param);
    }

    @Override
    protected BaseMindBodyResponse parseResponse(Reader responseReader) throws Exception {
        // The same result element name is passed both to extract and to the StatusResponseParser,
        // so the two must stay equal if the operation changes.
        return XmlDataExtractor.extract(responseReader, "RemoveFromWaitlistResult", new StatusResponseParser("RemoveFromWaitlistResult"));
    }
}

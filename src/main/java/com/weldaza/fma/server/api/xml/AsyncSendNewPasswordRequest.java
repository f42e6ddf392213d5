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
 * Asks the server to send a new password to a client's e-mail address.
 */
public class AsyncSendNewPasswordRequest extends AsyncSoapServerRequestTask<String, BaseMindBodyResponse> {

    /**
     * @param tag   The tag handed back to the listener with the response
     * @param mgr   The {@link CredentialsManager}
     * @param email The client's e-mail address
     */
    public AsyncSendNewPasswordRequest(String tag, CredentialsManager mgr, String email) {
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/SendUserNewPassword", mgr,
              email);
        // An unknown address comes back as a reply that is not successful, for the caller to show.
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, String param) {
        return SoapMessageBuilder.buildSendNewPasswordSoapMessage(credentials, param);
    }

    @Override
    protected BaseMindBodyResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "SendUserNewPasswordResult", new StatusResponseParser("SendUserNewPasswordResult"));
    }
}

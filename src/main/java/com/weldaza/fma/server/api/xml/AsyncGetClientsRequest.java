package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Retrieves one client, optionally with the stored credit card.
 */
public class AsyncGetClientsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetClientsParam, GetClientsResponse> {

    /**
     * @param tag              The tag handed back to the listener with the response
     * @param mgr              The {@link CredentialsManager}
     * @param clientId         The client id
     * @param retrieveStoredCC Whether the stored credit card is asked for too
     */
    public AsyncGetClientsRequest(String tag, CredentialsManager mgr, String clientId, boolean retrieveStoredCC) {
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClients", mgr,
              new SoapMessageBuilder.GetClientsParam(clientId, retrieveStoredCC));
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetClientsParam param) {
        return SoapMessageBuilder.buildGetClientsSoapMessage(credentials, param);
    }

    @Override
    protected GetClientsResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "GetClientsResult", GetClientsResponseParser.getParser());
    }
}

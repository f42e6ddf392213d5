package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.AddOrUpdateClientsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Map;

/**
 * Adds a new client or updates an existing one. An unsuccessful reply is returned, not
 * thrown, so the caller can show its messages.
 */
public class AsyncAddOrUpdateClientRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.AddOrUpdateClientParam, AddOrUpdateClientResponse> {

    /**
     * @param tag    The tag handed back to the listener with the response
     * @param mgr    The {@link CredentialsManager}
     * @param client The client to update, or null to add a new one
     * @param fields The field values to send, by element name
     */
    public AsyncAddOrUpdateClientRequest(String tag, CredentialsManager mgr, Client client, Map<String, String> fields) {
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/AddOrUpdateClients", mgr,
              new SoapMessageBuilder.AddOrUpdateClientParam(client, fields));
        setThrowExceptionIfNoSuccess(false);
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.AddOrUpdateClientParam param) {
        return SoapMessageBuilder.buildAddOrUpdateClientSoapMessage(credentials, param);
    }

    @Override
    protected AddOrUpdateClientResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "AddOrUpdateClientsResult", AddOrUpdateClientsResponseParser.getParser());
    }
}

/*
 * Asks the site's client service which client fields it requires and reads the reply into a
 * GetRequiredClientFieldsResponse. The constructor fixes the service path, the SOAP action and the
 * credentials manager for AsyncSoapServerRequestTask. buildSoapMessage then builds the envelope
 * from the site credentials, and parseResponse turns the reply stream into the response object.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetRequiredClientFieldsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetRequiredClientFieldsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Retrieves the names of the client fields the site requires.
 */
public class AsyncGetRequiredClientFieldsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetRequiredClientFieldsResponse> {

    /**
     * @param tag The tag handed back to the listener with the response
     * @param mgr The {@link CredentialsManager}
     */
    public AsyncGetRequiredClientFieldsRequest(String tag, CredentialsManager mgr) {
        // The operation takes no argument, so the shared NullParam instance fills the typed
        // parameter slot.
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetRequiredClientFields", mgr,
              SoapMessageBuilder.NullParam.instance());
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.NullParam param) {
        // param is ignored; the envelope is built from the credentials alone.
        return SoapMessageBuilder.buildGetRequiredClientFieldsSoapMessage(credentials);
    }

    @Override
    protected GetRequiredClientFieldsResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "GetRequiredClientFieldsResult", GetRequiredClientFieldsResponseParser.getParser());
    }
}

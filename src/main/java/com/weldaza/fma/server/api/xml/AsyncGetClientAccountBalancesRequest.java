/*
 * Request task that asks the client service for one client's account balances. The client id is
 * wrapped in a GetClientAccountBalancesParam at construction. buildSoapMessage turns the
 * credentials and that param into the SOAP body, and parseResponse reads the
 * GetClientAccountBalancesResult element of the reply into the response.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientAccountBalancesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Retrieves a client's account balance.
 */
public class AsyncGetClientAccountBalancesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetClientAccountBalancesParam, GetClientAccountBalancesResponse> {

    /**
     * @param tag      The tag handed back to the listener with the response
     * @param mgr      The {@link CredentialsManager}
     * @param clientId The client id
     */
    public AsyncGetClientAccountBalancesRequest(String tag, CredentialsManager mgr, String clientId) {
        // The client id is passed as a String and wrapped unchanged; the path and the operation
        // string must name the same operation as the result element parsed below.
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientAccountBalances", mgr,
              new SoapMessageBuilder.GetClientAccountBalancesParam(clientId));
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetClientAccountBalancesParam param) {
        // Unlike the parameterless requests, the param is passed on here because it carries the
        // client id the body needs.
        return SoapMessageBuilder.buildGetClientAccountBalancesSoapMessage(credentials, param);
    }

    @Override
    protected GetClientAccountBalancesResponse parseResponse(Reader responseReader) throws Exception {
        // The element name must match the GetClientAccountBalances operation named in the
        // constructor; the parser only sees that part of the reply.
        return XmlDataExtractor.extract(responseReader, "GetClientAccountBalancesResult", GetClientAccountBalancesResponseParser.getParser());
    }
}

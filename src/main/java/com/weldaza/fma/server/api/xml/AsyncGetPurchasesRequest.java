package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetPurchasesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientPurchasesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Retrieves a client's purchases between two dates.
 */
public class AsyncGetPurchasesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetPurchasesParam, GetPurchasesResponse> {

    /**
     * @param tag      The tag handed back to the listener with the response
     * @param mgr      The {@link CredentialsManager}
     * @param clientId The client id
     * @param fromDate The first day
     * @param toDate   The last day
     */
    public AsyncGetPurchasesRequest(String tag, CredentialsManager mgr, String clientId, Date fromDate, Date toDate) {
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientPurchases", mgr,
              new SoapMessageBuilder.GetPurchasesParam(clientId, fromDate, toDate));
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetPurchasesParam param) {
        return SoapMessageBuilder.buildGetPurchasesSoapMessage(credentials, param);
    }

    @Override
    protected GetPurchasesResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "GetClientPurchasesResult", GetClientPurchasesResponseParser.getParser());
    }
}

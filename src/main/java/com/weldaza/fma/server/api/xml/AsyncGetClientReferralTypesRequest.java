/*
 * Request task that asks the client service for the referral types. It takes no input, so the
 * shared NullParam instance is passed at construction. buildSoapMessage builds the body from the
 * credentials alone, and parseResponse reads the GetClientReferralTypesResult element of the reply
 * into the response.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientReferralTypesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientReferralTypesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Retrieves the referral types a new client can choose from.
 */
public class AsyncGetClientReferralTypesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetClientReferralTypesResponse> {

    /**
     * @param tag The tag handed back to the listener with the response
     * @param mgr The {@link CredentialsManager}
     */
    public AsyncGetClientReferralTypesRequest(String tag, CredentialsManager mgr) {
        // This is the same client service path the account-balance and client lookups use; only
        // the operation string selects this call.
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientReferralTypes", mgr,
              SoapMessageBuilder.NullParam.instance());
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.NullParam param) {
        return SoapMessageBuilder.buildGetClientReferralTypesSoapMessage(credentials);
    }

    @Override
    protected GetClientReferralTypesResponse parseResponse(Reader responseReader) throws Exception {
        // The element name must belong to the operation the constructor names, or the parser reads
        // a part of the reply this call does not produce.
        return XmlDataExtractor.extract(responseReader, "GetClientReferralTypesResult", GetClientReferralTypesResponseParser.getParser());
    }
}

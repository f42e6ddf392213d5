/*
 * Request task that asks the sale service for the accepted card types. The call needs no input, so
 * the shared NullParam instance is passed at construction and ignored. buildSoapMessage builds the
 * body from the credentials alone, and parseResponse turns the GetAcceptedCardTypeResult element
 * of the reply into the response.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetAcceptedCardTypeResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetAcceptedCardTypeResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Retrieves the credit card types the site accepts.
 */
public class AsyncGetAcceptedCardTypeRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetAcceptedCardTypeResponse> {

    /**
     * @param tag The tag handed back to the listener with the response
     * @param mgr The {@link CredentialsManager}
     */
    public AsyncGetAcceptedCardTypeRequest(String tag, CredentialsManager mgr) {
        // The path selects the sale service and the second string names the operation; both must
        // match the result element parsed below.
        super(tag, "/0_5/SaleService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetAcceptedCardType", mgr,
              SoapMessageBuilder.NullParam.instance());
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.NullParam param) {
        return SoapMessageBuilder.buildGetAcceptedCardTypeSoapMessage(credentials);
    }

    @Override
    protected GetAcceptedCardTypeResponse parseResponse(Reader responseReader) throws Exception {
        // The element name picks the part of the reply the parser turns into the response, and it
        // must belong to the operation named in the constructor.
        return XmlDataExtractor.extract(responseReader, "GetAcceptedCardTypeResult", GetAcceptedCardTypeResponseParser.getParser());
    }
}

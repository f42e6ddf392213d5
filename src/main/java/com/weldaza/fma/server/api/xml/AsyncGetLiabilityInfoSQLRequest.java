package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetLiabilityInfoSQLResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Async task to get the liability info from the server, using the {@code SelectDataXml} SQL query.
 */
public class AsyncGetLiabilityInfoSQLRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.NullParam, GetLiabilityInfoResponse> {

    /**
     * Construct the request to get the Liability Info
     *
     * @param tag         The tag to add to the {@link android.content.Intent} when the response is returned
     * @param mgr         The {@link CredentialsManager}
     */
    public AsyncGetLiabilityInfoSQLRequest(String tag, CredentialsManager mgr) {
        // The request needs no input beyond credentials, so the shared NullParam instance fills
        // the param slot.
        super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/SelectDataXml", mgr,
              SoapMessageBuilder.NullParam.instance());
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.NullParam param) {
        // param is ignored: the SQL message depends only on the credentials.
        return SoapMessageBuilder.buildGetLiabilityInfoSQLSoapMessage(credentials);
    }

    @Override
    protected GetLiabilityInfoResponse parseResponse(Reader responseReader) throws Exception {
        GetLiabilityInfoSQLResponseParser parser = GetLiabilityInfoSQLResponseParser.getParser();

        // The element to extract is taken from the parser, which keeps the tag name and the
        // parsing rules together in one place.
        return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
    }
}

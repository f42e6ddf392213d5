package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetSessionTypesSQLResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Async task to get the session types from the server.
 * This uses the SelectDataXml api to get session types.
 */
public class AsyncGetSessionTypesSQLRequest extends AsyncSoapServerRequestTask<Boolean, GetSessionTypesResponse> {

    /**
     * The {@link AsyncGetSessionTypesSQLRequest} constructs the request to get session types from the server
     *
     * @param tag       The tag to add to the {@link android.content.Intent} when the response is returned
     * @param mgr       The {@link CredentialsManager}
     */
    public AsyncGetSessionTypesSQLRequest(String tag, CredentialsManager mgr) {
        // The param type is Boolean, and the only value this class supplies is the
        // CUSTOMIZATION_WS_DISABLED constant. Callers cannot change it.
        super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/SelectDataXml", mgr,
                ApplicationConstants.CUSTOMIZATION_WS_DISABLED);
    }

    @Override
    protected GetSessionTypesResponse parseResponse(Reader responseReader) throws Exception {
        GetSessionTypesSQLResponseParser parser = GetSessionTypesSQLResponseParser.getParser();

        // The base tag comes from the parser, not from a fixed result name.
        return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, Boolean param) {
        // Forwards the Boolean from the constructor unchanged to the SQL builder.
        return SoapMessageBuilder.buildGetSessionTypesSQLSoapMessage(credentials, param);
    }
}

package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetServicesSQLResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * An {@link AsyncTask} to retrieve services from the server, using the {@code SelectDataXml} SQL
 * query.
 */
public class AsyncGetServicesSQLRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetServicesSQLParam, GetServicesResponse> {

    /**
     * Construct the request to get the list of services
     *
     * @param tag The tag to add to the {@link android.content.Intent} when the response is returned
     * @param mgr The {@link CredentialsManager}
     */
    public AsyncGetServicesSQLRequest(String tag, CredentialsManager mgr, String[] serviceCategoryIDsFilter) {
        // The customization flag is always CUSTOMIZATION_WS_DISABLED. Only the service category
        // filter varies between requests, and it is passed through as given.
        super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/SelectDataXml", mgr,
                new SoapMessageBuilder.GetServicesSQLParam(ApplicationConstants.CUSTOMIZATION_WS_DISABLED, serviceCategoryIDsFilter));
    }


    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetServicesSQLParam param) {
        // Both the flag and the category filter reach the SQL builder through the param.
        return SoapMessageBuilder.buildGetServicesSQLSoapMessage(credentials, param);
    }

    @Override
    protected GetServicesResponse parseResponse(Reader responseReader) throws Exception {
        GetServicesSQLResponseParser parser = GetServicesSQLResponseParser.getParser();

        // The element to extract is named by the parser, so the tag and parsing rules change
        // together.
        return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
    }

}

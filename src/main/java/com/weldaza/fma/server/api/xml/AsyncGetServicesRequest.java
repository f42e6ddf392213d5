package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetServicesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * An {@link AsyncTask} to retrieve services from the server
 */
public class AsyncGetServicesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetServicesParam, GetServicesResponse> {

    /**
     * Construct the request to get the list of services
     * 
     * @param tag
     *            The tag to add to the {@link android.content.Intent} when the response is returned
     * @param mgr
     *            The {@link CredentialsManager}
     */
    public AsyncGetServicesRequest(String tag, CredentialsManager mgr, String[] programIDsFilter) {
        // Filters by program IDs. The first param slot is left null, and the array is passed
        // through as given, including null or empty.
        super(tag, "/0_5/SaleService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetServices", mgr,
                new SoapMessageBuilder.GetServicesParam(null, programIDsFilter));
    }

    /**
     * Construct the request to get the list of services
     *
     * @param tag
     *            The tag to add to the {@link android.content.Intent} when the response is returned
     * @param mgr
     *            The {@link CredentialsManager}
     */
    public AsyncGetServicesRequest(String tag, CredentialsManager mgr) {
        // Uses the no-argument param, so this class supplies no program filter.
        super(tag, "/0_5/SaleService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetServices", mgr,
                new SoapMessageBuilder.GetServicesParam());
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetServicesParam param) {
        // The whole message comes from the param built in the constructor plus the credentials.
        return SoapMessageBuilder.buildGetServicesSoapMessage(credentials, param);
    }

    @Override
    protected GetServicesResponse parseResponse(Reader responseReader) throws Exception {
        GetServicesResponseParser parser = GetServicesResponseParser.getParser();

        // The base tag comes from the parser rather than a fixed result name.
        return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
    }
}

package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetProgramsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetProgramsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Retrieves the site's programs.
 */
public class AsyncGetProgramsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetProgramsParam, GetProgramsResponse> {

    /**
     * @param tag        The tag handed back to the listener with the response
     * @param mgr        The {@link CredentialsManager}
     * @param onlineOnly Whether only programs sold online are asked for
     */
    public AsyncGetProgramsRequest(String tag, CredentialsManager mgr, boolean onlineOnly) {
        super(tag, "/0_5/SiteService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetPrograms", mgr,
              new SoapMessageBuilder.GetProgramsParam(onlineOnly));
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetProgramsParam param) {
        return SoapMessageBuilder.buildGetProgramsSoapMessage(credentials, param);
    }

    @Override
    protected GetProgramsResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "GetProgramsResult", GetProgramsResponseParser.getParser());
    }
}

package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassVisitsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClassVisitsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Retrieves one class with its visits.
 */
public class AsyncGetClassVisitsRequest extends AsyncSoapServerRequestTask<Integer, GetClassVisitsResponse> {

    /**
     * @param tag     The tag handed back to the listener with the response
     * @param mgr     The {@link CredentialsManager}
     * @param classId The class id
     */
    public AsyncGetClassVisitsRequest(String tag, CredentialsManager mgr, Integer classId) {
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClassVisits", mgr,
              classId);
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, Integer param) {
        return SoapMessageBuilder.buildGetClassVisitsSoapMessage(credentials, param);
    }

    @Override
    protected GetClassVisitsResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "GetClassVisitsResult", GetClassVisitsResponseParser.getParser());
    }
}

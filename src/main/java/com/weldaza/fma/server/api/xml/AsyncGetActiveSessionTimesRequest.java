package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetActiveSessionTimesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetActiveSessionTimesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Retrieves the start times a session type can be booked at between two date-times.
 */
public class AsyncGetActiveSessionTimesRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetActiveSessionTimesParam, GetActiveSessionTimesResponse> {

    /**
     * @param tag           The tag handed back to the listener with the response
     * @param mgr           The {@link CredentialsManager}
     * @param sessionTypeId The session type id
     * @param fromDate      The earliest time
     * @param toDate        The latest time
     */
    public AsyncGetActiveSessionTimesRequest(String tag, CredentialsManager mgr, Integer sessionTypeId, Date fromDate, Date toDate) {
        super(tag, "/0_5/AppointmentService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetActiveSessionTimes", mgr,
              new SoapMessageBuilder.GetActiveSessionTimesParam(sessionTypeId, fromDate, toDate));
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetActiveSessionTimesParam param) {
        return SoapMessageBuilder.buildGetActiveSessionTimesSoapMessage(credentials, param);
    }

    @Override
    protected GetActiveSessionTimesResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "GetActiveSessionTimesResult", GetActiveSessionTimesResponseParser.getParser());
    }
}

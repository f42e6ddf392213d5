package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetVisitsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetVisitsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Retrieves a client's visits (classes and appointments) between two dates.
 */
public class AsyncGetVisitsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetVisitsParam, GetVisitsResponse> {

    /**
     * @param tag      The tag handed back to the listener with the response
     * @param mgr      The {@link CredentialsManager}
     * @param clientId The client id
     * @param fromDate The first day
     * @param toDate   The last day
     */
    public AsyncGetVisitsRequest(String tag, CredentialsManager mgr, String clientId, Date fromDate, Date toDate) {
        super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientSchedule", mgr,
              new SoapMessageBuilder.GetVisitsParam(clientId, fromDate, toDate));
    }

    /**
     * Retrieves a client's visits of one day.
     *
     * @param tag       The tag handed back to the listener with the response
     * @param mgr       The {@link CredentialsManager}
     * @param clientId  The client id
     * @param date      The day
     */
    public AsyncGetVisitsRequest(String tag, CredentialsManager mgr, String clientId, Date date) {
        this(tag, mgr, clientId, date, date);
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetVisitsParam param) {
        return SoapMessageBuilder.buildGetVisitsSoapMessage(credentials, param);
    }

    @Override
    protected GetVisitsResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "GetClientScheduleResult", GetVisitsResponseParser.getParser());
    }
}

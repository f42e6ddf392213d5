package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassScheduleResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClassScheduleResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Retrieves one class schedule between two dates.
 */
public class AsyncGetClassScheduleRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetClassScheduleParam, GetClassScheduleResponse> {

    /**
     * @param tag             The tag handed back to the listener with the response
     * @param mgr             The {@link CredentialsManager}
     * @param classScheduleId The class schedule id
     * @param startDate       The first day
     * @param endDate         The last day
     */
    public AsyncGetClassScheduleRequest(String tag, CredentialsManager mgr, Integer classScheduleId, Date startDate, Date endDate) {
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClassSchedules", mgr,
              new SoapMessageBuilder.GetClassScheduleParam(classScheduleId, startDate, endDate));
    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetClassScheduleParam param) {
        return SoapMessageBuilder.buildGetClassScheduleSoapMessage(credentials, param);
    }

    @Override
    protected GetClassScheduleResponse parseResponse(Reader responseReader) throws Exception {
        return XmlDataExtractor.extract(responseReader, "GetClassSchedulesResult", GetClassScheduleResponseParser.getParser());
    }
}

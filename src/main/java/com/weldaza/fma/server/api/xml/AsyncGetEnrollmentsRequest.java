package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetEnrollmentsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetEnrollmentsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

/**
 * Enrollments are requested through the class service endpoint. Only a from-date is passed from
 * here; no end date is supplied by this class.
 */
public class AsyncGetEnrollmentsRequest extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetEnrollmentsParam, GetEnrollmentsResponse>
{
    /**
     * The {@link AsyncGetEnrollmentsRequest} constructs the request to get list enrollments from the server
     *
     * @param tag       The tag to add to the {@link android.content.Intent} when the response is returned
     * @param mgr       The {@link CredentialsManager}
     * @param fromDate  The FromDate indicating earliest end date of enrollments to be returned.
     */
    public AsyncGetEnrollmentsRequest(String tag, CredentialsManager mgr, Date fromDate)
    {
        // fromDate bounds the earliest end date of the returned enrollments.
        super(tag, "/0_5/ClassService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetEnrollments",
              mgr, new SoapMessageBuilder.GetEnrollmentsParam(fromDate));
    }

    @Override
    protected GetEnrollmentsResponse parseResponse(Reader responseReader) throws Exception {
        // Only the GetEnrollmentsResult element is handed to the parser.
        return XmlDataExtractor.extract(responseReader,
                                        "GetEnrollmentsResult",
                                        GetEnrollmentsResponseParser.getParser());

    }

    @Override
    protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetEnrollmentsParam param) {
        return SoapMessageBuilder.buildGetEnrollmentsSoapMessage(credentials, param);
    }
}

/*
 * Asynchronous SOAP request that asks the appointment service for items bookable for a session
 * type within a start-to-end time window. The window and session type are fixed in a parameter
 * object at construction, sent with the gym credentials, and the GetBookableItemsResult element is
 * parsed into a response.
 */
package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetBookableItemsResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetBookableItemsResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;

public class AsyncGetBookableItemsRequest
        extends
        AsyncSoapServerRequestTask<SoapMessageBuilder.GetBookableItemsParam, GetBookableItemsResponse> {

    public AsyncGetBookableItemsRequest(String tag, CredentialsManager credentialsManager,
            Integer sessionTypeID, Date startDateTime) {
        // Uses startDateTime as both ends, so the window is a single instant.
        this(tag, credentialsManager, sessionTypeID, startDateTime, startDateTime);
    }

    public AsyncGetBookableItemsRequest(String tag, CredentialsManager credentialsManager,
            Integer sessionTypeID, Date startDateTime, Date endDateTime) {
        // Unlike the other requests here, this one never calls setThrowExceptionIfNoSuccess, so
        // the base task's own setting applies to failed statuses.
        super(tag, "/0_5/AppointmentService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetBookableItems",
                credentialsManager,
                new SoapMessageBuilder.GetBookableItemsParam(sessionTypeID, startDateTime, endDateTime));
    }

    @Override
    protected String buildSoapMessage(GymCredentials gymCredentials,
            SoapMessageBuilder.GetBookableItemsParam param) {
        return SoapMessageBuilder.buildGetBookableItemsSoapMessage(gymCredentials, param);
    }

    @Override
    protected GetBookableItemsResponse parseResponse(Reader responseReader) throws Exception {
        // Result element name used to locate the bookable-items payload.
        return XmlDataExtractor.extract(responseReader, "GetBookableItemsResult",
                GetBookableItemsResponseParser.getParser());
    }

}

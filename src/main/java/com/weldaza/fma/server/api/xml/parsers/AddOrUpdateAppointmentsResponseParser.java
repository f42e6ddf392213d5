/*
 * Reads the reply to adding or updating an appointment into an AddOrUpdateAppointmentsResponse.
 * The base parser handles the status fields, and parseDataTag reads the Appointments list with
 * AppointmentParser and keeps only its first entry.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.Appointment;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads AddOrUpdateAppointmentsResult. The Appointments list holds the one appointment sent, with
 * its Action and Messages.
 */
public class AddOrUpdateAppointmentsResponseParser extends BaseMindBodyResponseParser<AddOrUpdateAppointmentsResponse> {

    public static final String BASE_TAG = "AddOrUpdateAppointmentsResult";
    private static final String APPOINTMENTS = "Appointments";

    private static AddOrUpdateAppointmentsResponseParser instance = new AddOrUpdateAppointmentsResponseParser();

    public static AddOrUpdateAppointmentsResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected AddOrUpdateAppointmentsResponse createResponseObject() {
        return new AddOrUpdateAppointmentsResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, AddOrUpdateAppointmentsResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Appointments. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(APPOINTMENTS)) {
            List<Appointment> appointments = AppointmentParser.getListParser().parse(parser);
            // An empty list leaves the response's appointment unset instead of failing on get(0);
            // entries after the first are dropped.
            if (!appointments.isEmpty()) {
                mindBodyResponse.setAppointment(appointments.get(0));
            }
            // Set even when the list was empty, because the list parser has already consumed the
            // element and the base must not skip it a second time.
            processed = true;
        }
        return processed;
    }
}

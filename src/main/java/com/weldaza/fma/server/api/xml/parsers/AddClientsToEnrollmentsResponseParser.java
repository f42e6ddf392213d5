/*
 * Reads the reply to adding clients to enrollments. BaseMindBodyResponseParser walks the result
 * element, fills the status fields and hands each other child to parseDataTag. parseDataTag reads
 * the Enrollments list with ClassScheduleParser and declines the rest, so the base skips them.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads AddClientsToEnrollmentsResult: each enrollment is a ClassSchedule element with its Clients.
 */
public class AddClientsToEnrollmentsResponseParser extends BaseMindBodyResponseParser<AddClientsToEnrollmentsResponse> {

    public static final String BASE_TAG = "AddClientsToEnrollmentsResult";
    private static final String ENROLLMENTS = "Enrollments";

    /**
     * Holds no per-parse state, so one shared instance serves every reply.
     */
    private static AddClientsToEnrollmentsResponseParser instance = new AddClientsToEnrollmentsResponseParser();

    public static AddClientsToEnrollmentsResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected AddClientsToEnrollmentsResponse createResponseObject() {
        return new AddClientsToEnrollmentsResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, AddClientsToEnrollmentsResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Enrollments. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(ENROLLMENTS)) {
            mindBodyResponse.setEnrollments(ClassScheduleParser.getListParser().parse(parser));
            // True tells the base the element was already read, so it does not skip it again.
            processed = true;
        }
        return processed;
    }
}

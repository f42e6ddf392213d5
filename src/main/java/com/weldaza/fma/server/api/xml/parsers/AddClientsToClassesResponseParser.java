package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddClientsToClassesResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads AddClientsToClassesResult: each booked Class with its Clients, whose Action and Messages tell whether the booking failed.
 */
public class AddClientsToClassesResponseParser extends BaseMindBodyResponseParser<AddClientsToClassesResponse> {

    public static final String BASE_TAG = "AddClientsToClassesResult";
    private static final String CLASSES = "Classes";

    private static AddClientsToClassesResponseParser instance = new AddClientsToClassesResponseParser();

    public static AddClientsToClassesResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected AddClientsToClassesResponse createResponseObject() {
        return new AddClientsToClassesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, AddClientsToClassesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Classes. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(CLASSES)) {
            mindBodyResponse.setClasses(ClassDataParser.getListParser().parse(parser));
            processed = true;
        }
        return processed;
    }
}

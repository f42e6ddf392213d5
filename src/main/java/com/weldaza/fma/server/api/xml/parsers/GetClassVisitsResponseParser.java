/*
 * Maps a GetClassVisitsResult element to a GetClassVisitsResponse holding one class. parseDataTag
 * hands the Class child to ClassDataParser and reports any other tag as not handled.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClassVisitsResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetClassVisitsResult: the one Class with its Visits.
 */
public class GetClassVisitsResponseParser extends BaseMindBodyResponseParser<GetClassVisitsResponse> {

    public static final String BASE_TAG = "GetClassVisitsResult";
    private static final String CLASS = "Class";

    private static GetClassVisitsResponseParser instance = new GetClassVisitsResponseParser();

    public static GetClassVisitsResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetClassVisitsResponse createResponseObject() {
        return new GetClassVisitsResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetClassVisitsResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Class. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(CLASS)) {
            // Class is read as a single element, not a list; if Class appeared twice, the later
            // one would replace the earlier.
            mindBodyResponse.setClassData(ClassDataParser.getParser().parse(parser));
            processed = true;
        }
        // false means the tag was left unread.
        return processed;
    }
}

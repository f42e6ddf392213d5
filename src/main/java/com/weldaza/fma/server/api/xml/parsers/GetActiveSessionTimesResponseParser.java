/*
 * Maps a GetActiveSessionTimesResult element to a GetActiveSessionTimesResponse. parseDataTag
 * reads the Times child with TimeParser's list parser and reports any other tag as not handled;
 * the base tag and response factory supply the rest that the inherited parsing needs.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetActiveSessionTimesResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetActiveSessionTimesResult: the start times, each a date-time element under Times.
 */
public class GetActiveSessionTimesResponseParser extends BaseMindBodyResponseParser<GetActiveSessionTimesResponse> {

    public static final String BASE_TAG = "GetActiveSessionTimesResult";
    private static final String TIMES = "Times";

    private static GetActiveSessionTimesResponseParser instance = new GetActiveSessionTimesResponseParser();

    public static GetActiveSessionTimesResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetActiveSessionTimesResponse createResponseObject() {
        return new GetActiveSessionTimesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetActiveSessionTimesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Times. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(TIMES)) {
            // TimeParser's list parser consumes the whole Times element, and its result goes
            // straight onto the response.
            mindBodyResponse.setTimes(TimeParser.getListParser().parse(parser));
            processed = true;
        }
        // false leaves the unread tag for the caller to deal with.
        return processed;
    }
}

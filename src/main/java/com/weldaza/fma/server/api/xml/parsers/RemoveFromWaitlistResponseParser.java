package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads RemoveFromWaitlistResult, which carries only the status fields.
 */
public class RemoveFromWaitlistResponseParser extends BaseMindBodyResponseParser<BaseMindBodyResponse> {

    public static final String BASE_TAG = "RemoveFromWaitlistResult";

    private static RemoveFromWaitlistResponseParser instance = new RemoveFromWaitlistResponseParser();

    public static RemoveFromWaitlistResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected BaseMindBodyResponse createResponseObject() {
        return new BaseMindBodyResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, BaseMindBodyResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Only the status fields are read; every other child is skipped.
        return false;
    }
}

package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads SendUserNewPasswordResult, which carries only the status fields.
 */
public class SendUserNewPasswordResponseParser extends BaseMindBodyResponseParser<BaseMindBodyResponse> {

    public static final String BASE_TAG = "SendUserNewPasswordResult";

    private static SendUserNewPasswordResponseParser instance = new SendUserNewPasswordResponseParser();

    public static SendUserNewPasswordResponseParser getParser() {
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

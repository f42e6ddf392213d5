package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.BaseMindBodyResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads a result that carries only the status fields (e.g. SendUserNewPasswordResult,
 * RemoveFromWaitlistResult), under the base tag it is made with.
 */
public class StatusResponseParser extends BaseMindBodyResponseParser<BaseMindBodyResponse> {

    private final String baseTag;

    public StatusResponseParser(String baseTag) {
        this.baseTag = baseTag;
    }

    @Override
    public String getBaseTag() {
        return baseTag;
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

package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetSessionTypesResponse;
import com.weldaza.fma.model.SessionType;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetSessionTypesResult: the session types, each a SessionType element under SessionTypes. Subclasses read
 * other result shapes by overriding the base tag, the list tag and the list parser.
 */
public class GetSessionTypesResponseParser extends BaseMindBodyResponseParser<GetSessionTypesResponse> {

    public static final String BASE_TAG = "GetSessionTypesResult";
    private static final String SESSION_TYPES = "SessionTypes";

    private static GetSessionTypesResponseParser instance = new GetSessionTypesResponseParser();

    public static GetSessionTypesResponseParser getParser() {
        return instance;
    }

    protected ListXmlDataParser<SessionType> listParser() {
        return SessionTypeParser.getListParser();
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    /**
     * The element that holds the session types.
     */
    protected String getListTag() {
        return SESSION_TYPES;
    }

    @Override
    protected GetSessionTypesResponse createResponseObject() {
        return new GetSessionTypesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetSessionTypesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for the list tag. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(getListTag())) {
            mindBodyResponse.setSessionTypes(listParser().parse(parser));
            processed = true;
        }
        return processed;
    }
}

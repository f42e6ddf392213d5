/*
 * Gives the inherited response parser three things: the ValidateLoginResult tag, a fresh
 * ValidateLoginResponse, and a hook that reads a Client child through ClientParser's shared
 * instance onto that response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ValidateLoginResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads ValidateLoginResult: the logged-in Client.
 */
public class ValidateLoginResponseParser extends BaseMindBodyResponseParser<ValidateLoginResponse> {

    public static final String BASE_TAG = "ValidateLoginResult";
    private static final String CLIENT = "Client";

    private static ValidateLoginResponseParser instance = new ValidateLoginResponseParser();

    public static ValidateLoginResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected ValidateLoginResponse createResponseObject() {
        // A new object on every call.
        return new ValidateLoginResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, ValidateLoginResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Client. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(CLIENT)) {
            // ClientParser reads the whole Client element, and the result is stored on the
            // response.
            mindBodyResponse.setClient(ClientParser.getParser().parse(parser));
            processed = true;
        }
        return processed;
    }
}

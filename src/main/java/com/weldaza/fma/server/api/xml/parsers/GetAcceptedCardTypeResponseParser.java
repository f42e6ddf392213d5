/*
 * Maps a GetAcceptedCardTypeResult element to a GetAcceptedCardTypeResponse. parseDataTag turns
 * the CardTypes child into a list of the texts of its string children and reports any other tag as
 * not handled; getBaseTag and createResponseObject give the inherited parsing its element name and
 * a fresh response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetAcceptedCardTypeResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetAcceptedCardTypeResult: the card type names, each a string element.
 */
public class GetAcceptedCardTypeResponseParser extends BaseMindBodyResponseParser<GetAcceptedCardTypeResponse> {

    public static final String BASE_TAG = "GetAcceptedCardTypeResult";
    private static final String CARD_TYPES = "CardTypes";
    private static final String STRING = "string";

    /**
     * One shared instance; it has no fields besides constants.
     */
    private static GetAcceptedCardTypeResponseParser instance = new GetAcceptedCardTypeResponseParser();

    public static GetAcceptedCardTypeResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetAcceptedCardTypeResponse createResponseObject() {
        return new GetAcceptedCardTypeResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetAcceptedCardTypeResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for CardTypes. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(CARD_TYPES)) {
            // Each string child of CardTypes becomes one card type name.
            mindBodyResponse.setCards(parseStringList(parser, STRING));
            processed = true;
        }
        // false tells the caller the tag was not read, so the cursor still sits on its start tag.
        return processed;
    }
}

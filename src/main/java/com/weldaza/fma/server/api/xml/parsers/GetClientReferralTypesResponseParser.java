/*
 * Maps a GetClientReferralTypesResult element to a GetClientReferralTypesResponse. parseDataTag
 * turns the ReferralTypes child into a list of the texts of its string children and reports any
 * other tag as not handled.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClientReferralTypesResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetClientReferralTypesResult: the referral type names, each a string element.
 */
public class GetClientReferralTypesResponseParser extends BaseMindBodyResponseParser<GetClientReferralTypesResponse> {

    public static final String BASE_TAG = "GetClientReferralTypesResult";
    private static final String REFERRAL_TYPES = "ReferralTypes";
    private static final String STRING = "string";

    private static GetClientReferralTypesResponseParser instance = new GetClientReferralTypesResponseParser();

    public static GetClientReferralTypesResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetClientReferralTypesResponse createResponseObject() {
        return new GetClientReferralTypesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetClientReferralTypesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for ReferralTypes. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(REFERRAL_TYPES)) {
            // Each string child of ReferralTypes becomes one referral type name.
            mindBodyResponse.setClientReferralTypes(parseStringList(parser, STRING));
            processed = true;
        }
        // false tells the caller the tag was not read.
        return processed;
    }
}

/*
 * Maps a GetClientPurchasesResult element to a GetPurchasesResponse. parseDataTag reads the
 * Purchases child with SaleItemParser's list parser and reports any other tag as not handled.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetPurchasesResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetClientPurchasesResult: the purchased items, each a SaleItem under Purchases.
 */
public class GetClientPurchasesResponseParser extends BaseMindBodyResponseParser<GetPurchasesResponse> {

    public static final String BASE_TAG = "GetClientPurchasesResult";
    /**
     * Matched against the incoming tag name with equals, so case must agree exactly.
     */
    private static final String PURCHASES = "Purchases";

    private static GetClientPurchasesResponseParser instance = new GetClientPurchasesResponseParser();

    public static GetClientPurchasesResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetPurchasesResponse createResponseObject() {
        return new GetPurchasesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetPurchasesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Purchases. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(PURCHASES)) {
            // The list parser consumes the whole Purchases element, and its items become the
            // response's sale items.
            mindBodyResponse.setSaleItems(SaleItemParser.getListParser().parse(parser));
            processed = true;
        }
        // false leaves the cursor on the unread tag's start.
        return processed;
    }
}

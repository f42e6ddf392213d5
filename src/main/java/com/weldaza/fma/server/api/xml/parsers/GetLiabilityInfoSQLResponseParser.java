/*
 * Parses a SelectDataXmlResult response into a GetLiabilityInfoResponse. The Results tag is read
 * as a list of LiabilityInfo entries through LiabilityInfoParser's list parser, and just one entry
 * is kept on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLiabilityInfoResponse;
import com.weldaza.fma.model.LiabilityInfo;

import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;

public class GetLiabilityInfoSQLResponseParser extends BaseMindBodyResponseParser<GetLiabilityInfoResponse> {

    private static final String BASE_TAG = "SelectDataXmlResult";
    private static final String RESULTS = "Results";

    private static GetLiabilityInfoSQLResponseParser instance = new GetLiabilityInfoSQLResponseParser();

    public static GetLiabilityInfoSQLResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    /**
     * Returns the same Results tag name that parseDataTag matches.
     */
    protected String getListTag() {
        return RESULTS;
    }

    @Override
    protected GetLiabilityInfoResponse createResponseObject() {
        return new GetLiabilityInfoResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetLiabilityInfoResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        boolean processed = false;
        if (tagName.equals(RESULTS)) {
            // Only the first parsed entry is kept. If Results holds no entries, the liability info
            // stays unset.
            Iterator<LiabilityInfo> entries = LiabilityInfoParser.getListParser().parse(parser).iterator();
            // Example: Results with three entries stores the first and discards the other two.
            // With no entries, null is passed to setLiabilityInfo.
            mindBodyResponse.setLiabilityInfo(entries.hasNext() ? entries.next() : null);
            processed = true;
        }
        return processed;
    }
}

package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetRequiredClientFieldsResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetRequiredClientFieldsResult: the names of the required client fields (such as AddressLine1 or BirthDate), each a string element.
 */
public class GetRequiredClientFieldsResponseParser extends BaseMindBodyResponseParser<GetRequiredClientFieldsResponse> {

    public static final String BASE_TAG = "GetRequiredClientFieldsResult";
    private static final String REQUIRED_CLIENT_FIELDS = "RequiredClientFields";
    private static final String STRING = "string";

    private static GetRequiredClientFieldsResponseParser instance = new GetRequiredClientFieldsResponseParser();

    public static GetRequiredClientFieldsResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetRequiredClientFieldsResponse createResponseObject() {
        return new GetRequiredClientFieldsResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetRequiredClientFieldsResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for RequiredClientFields. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(REQUIRED_CLIENT_FIELDS)) {
            mindBodyResponse.setRequiredClientFields(parseStringList(parser, STRING));
            processed = true;
        }
        return processed;
    }
}

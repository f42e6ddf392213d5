/*
 * Maps a RemoveClientsFromClassesResult element to a GetClassesResponse, the same response type
 * used for class listings. parseDataTag reads the Classes child with ClassDataParser's list parser
 * and, unlike GetClassesResponseParser, applies no filtering by program.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetClassesResponse;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads RemoveClientsFromClassesResult: the classes the client was removed from.
 */
public class RemoveClientFromClassResponseParser extends BaseMindBodyResponseParser<GetClassesResponse> {

    /**
     * Must match the result element's name exactly, including the plural.
     */
    public static final String BASE_TAG = "RemoveClientsFromClassesResult";
    private static final String CLASSES = "Classes";

    private static RemoveClientFromClassResponseParser instance = new RemoveClientFromClassResponseParser();

    public static RemoveClientFromClassResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetClassesResponse createResponseObject() {
        return new GetClassesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetClassesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Classes. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(CLASSES)) {
            // The whole Classes element is consumed, and every class read is kept.
            mindBodyResponse.setClasses(ClassDataParser.getListParser().parse(parser));
            processed = true;
        }
        return processed;
    }
}

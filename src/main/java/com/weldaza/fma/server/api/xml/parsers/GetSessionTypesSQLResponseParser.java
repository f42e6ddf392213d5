/*
 * Session-type counterpart of the SQL services parser: it answers a SelectDataXmlResult response
 * by reading a Results element with SQLSessionTypeParser instead of the inherited list parser and
 * tag.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.SessionType;

public class GetSessionTypesSQLResponseParser extends GetSessionTypesResponseParser {
    @Override
    protected ListXmlDataParser<SessionType> listParser() {
        return SQLSessionTypeParser.getListParser();
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected String getListTag() {
        return RESULTS;
    }

    /**
     * Created at class load, so getParser returns the same instance on every call.
     */
    private static GetSessionTypesSQLResponseParser instance = new GetSessionTypesSQLResponseParser();

    public static GetSessionTypesSQLResponseParser getParser() {
        return instance;
    }

    private static final String BASE_TAG = "SelectDataXmlResult";
    private static final String RESULTS = "Results";
}

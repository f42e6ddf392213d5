package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.SessionType;

/**
 * Session type parser for SQL select results, where each session type arrives as a Row element.
 */
public class SQLSessionTypeParser extends SessionTypeParser {
    private static final String ROW = "Row";

    private static SQLSessionTypeParser instance = new SQLSessionTypeParser();

    public static ListXmlDataParser<SessionType> getListParser() {
        return new ListXmlDataParser<SessionType>(instance);
    }

    @Override
    protected String startTag() {
        return ROW;
    }
}

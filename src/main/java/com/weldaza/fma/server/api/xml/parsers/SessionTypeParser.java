/*
 * Turns one session-type element into a SessionType. ID, DefaultTimeLength and ProgramID go
 * through parseInteger, Name, ProgramName and VTDescription are kept as text, and any other child
 * is skipped. startTag names the element for both require checks, so a subclass can override it.
 * getParser returns the shared instance for single nested elements such as ScheduleItemParser's,
 * while getListParser wraps that same instance in a new ListXmlDataParser on every call.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.SessionType;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a SessionType from a SessionType element. SQLSessionTypeParser reuses it for SQL rows,
 * whose column names are the same.
 */
public class SessionTypeParser extends BaseXmlDataParser<SessionType> {
    private static final String SESSION_TYPE = "SessionType";
    private static final String ID = "ID";
    private static final String NAME = "Name";
    private static final String DEFAULT_TIME_LENGTH = "DefaultTimeLength";
    private static final String PROGRAM_ID = "ProgramID";
    private static final String PROGRAM_NAME = "ProgramName";
    private static final String VT_DESCRIPTION = "VTDescription";

    private static final String TAG = SessionTypeParser.class.getSimpleName();

    /**
     * The one instance behind both getParser and getListParser.
     */
    private static SessionTypeParser instance = new SessionTypeParser();

    public static SessionTypeParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<SessionType> getListParser() {
        return new ListXmlDataParser<SessionType>(instance);
    }

    /**
     * The element each session type arrives in.
     */
    protected String startTag() {
        return SESSION_TYPE;
    }

    @Override
    public SessionType parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, startTag());

        SessionType sessionType = new SessionType();

        // Example: for <SessionType><ID>3</ID><Name>Massage</Name><Extra/></SessionType>, the id
        // comes from parseInteger("3") and the name is "Massage". Extra goes to skipElement, and
        // the loop stops at the closing SessionType tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(ID)) {
                sessionType.setId(parseInteger(safeNextText(parser)));
            } else if (name.equals(NAME)) {
                sessionType.setName(safeNextText(parser));
            } else if (name.equals(DEFAULT_TIME_LENGTH)) {
                sessionType.setDefaultTimeLength(parseInteger(safeNextText(parser)));
            } else if (name.equals(PROGRAM_ID)) {
                sessionType.setProgramID(parseInteger(safeNextText(parser)));
            } else if (name.equals(PROGRAM_NAME)) {
                sessionType.setProgramName(safeNextText(parser));
            } else if (name.equals(VT_DESCRIPTION)) {
                sessionType.setVTDescription(safeNextText(parser));
            } else {
                skipElement(parser);
            }
        }

        // Throws unless the loop ended on the end tag named by startTag.
        parser.require(XmlPullParser.END_TAG, null, startTag());

        return sessionType;
    }
}

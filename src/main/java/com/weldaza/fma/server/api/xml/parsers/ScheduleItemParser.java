/*
 * Turns a ScheduleItem element into a ScheduleItem. The three date-time children go through
 * parseDate. SessionType and Staff children go to the shared SessionTypeParser and StaffParser
 * instances, each of which starts on its child's start tag and leaves on its end tag. Unknown
 * children are skipped, and the loop ends at ScheduleItem's own end tag, which require checks.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ScheduleItem;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a ScheduleItem (a bookable time range of a staff member for a session type) from one
 * ScheduleItem element. Any other child is skipped.
 */
public class ScheduleItemParser extends BaseXmlDataParser<ScheduleItem> {
    private static final String SCHEDULE_ITEM = "ScheduleItem";
    private static final String START_DATE_TIME = "StartDateTime";
    private static final String END_DATE_TIME = "EndDateTime";
    private static final String BOOKABLE_END_DATE_TIME = "BookableEndDateTime";
    private static final String SESSION_TYPE = "SessionType";
    private static final String STAFF = "Staff";

    private static final String TAG = ScheduleItemParser.class.getSimpleName();

    private static ScheduleItemParser instance = new ScheduleItemParser();

    public static ListXmlDataParser<ScheduleItem> getListParser() {
        return new ListXmlDataParser<ScheduleItem>(instance);
    }

    @Override
    public ScheduleItem parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, SCHEDULE_ITEM);

        ScheduleItem scheduleItem = new ScheduleItem();

        // Example: for
        // <ScheduleItem><StartDateTime>…</StartDateTime><Staff><ID>7</ID></Staff></ScheduleItem>,
        // startDateTime comes from parseDate and staff is built by StaffParser with an id from
        // parseLong("7"). EndDateTime and BookableEndDateTime are never set, and the loop stops at
        // the closing ScheduleItem tag.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(START_DATE_TIME)) {
                scheduleItem.setStartDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_DATE_TIME)) {
                scheduleItem.setEndDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(BOOKABLE_END_DATE_TIME)) {
                scheduleItem.setBookableEndDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(SESSION_TYPE)) {
                // nextTag has just left the parser on the SessionType start tag, which is where
                // the nested parser's require expects it.
                scheduleItem.setSessionType(SessionTypeParser.getParser().parse(parser));
            } else if (name.equals(STAFF)) {
                scheduleItem.setStaff(StaffParser.getParser().parse(parser));
            } else {
                skipElement(parser);
            }
        }

        parser.require(XmlPullParser.END_TAG, null, SCHEDULE_ITEM);

        return scheduleItem;
    }
}

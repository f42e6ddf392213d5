/*
 * Turns one Row element of a SQL select result into a WaitlistEntry, reading each column child by
 * name and converting it by its kind. ID is read as a long; Position and the other numeric id
 * columns such as ClassID or LocationID are read as integers; the date and time columns go through
 * parseDate; ClientID, RSSID, the names, Bio and Web stay as text. Unlisted columns are skipped
 * whole, so extra columns in the select do not stop parsing, and a column absent from the row
 * leaves its field as a new WaitlistEntry has it. getListParser wraps the one shared instance in a
 * new ListXmlDataParser on each call.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.WaitlistEntry;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a WaitlistEntry from one Row of the waitlist SQL select. The columns are the aliases of
 * that query and match the entry's fields; any other column is skipped.
 */
public class SQLWaitlistEntriesParser extends BaseXmlDataParser<WaitlistEntry> {
    /**
     * Each constant must match its column alias in spelling and case exactly, since names are
     * compared with equals.
     */
    private static final String ROW = "Row";
    private static final String ID = "ID";
    private static final String POSITION = "Position";
    private static final String CLASS_ID = "ClassID";
    private static final String CLIENT_ID = "ClientID";
    private static final String RSSID = "RSSID";
    private static final String FIRST_NAME = "FirstName";
    private static final String LAST_NAME = "LastName";
    private static final String CLASS_SCHEDULE_ID = "ClassScheduleID";
    private static final String CLASS_DESCRIPTION_ID = "ClassDescriptionID";
    private static final String CLASS_NAME = "ClassName";
    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String SESSION_TYPE_ID = "SessionTypeID";
    private static final String CLASS_DATE = "ClassDate";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String START_DATE_TIME = "StartDateTime";
    private static final String END_DATE_TIME = "EndDateTime";
    private static final String TRAINER_ID = "TrainerID";
    private static final String TR_FIRST_NAME = "TrFirstName";
    private static final String TR_LAST_NAME = "TrLastName";
    private static final String BIO = "Bio";
    private static final String ENROLLMENT_DATE_FORWARD = "EnrollmentDateForward";
    private static final String REQUEST_DATE_TIME = "RequestDateTime";
    private static final String WEB = "Web";
    private static final String LOCATION_ID = "LocationID";
    private static final String LOCATION_NAME = "LocationName";

    private static final String TAG = SQLWaitlistEntriesParser.class.getSimpleName();

    /**
     * Has no instance fields, so one copy can back every list parser.
     */
    private static SQLWaitlistEntriesParser instance = new SQLWaitlistEntriesParser();

    public static ListXmlDataParser<WaitlistEntry> getListParser() {
        // A new list wrapper on each call, around the same row parser.
        return new ListXmlDataParser<WaitlistEntry>(instance);
    }

    @Override
    public WaitlistEntry parse(XmlPullParser parser) throws Exception {
        // Throws unless the cursor is on a Row start tag, so whoever calls this must place it
        // there.
        parser.require(XmlPullParser.START_TAG, null, ROW);

        WaitlistEntry entry = new WaitlistEntry();

        // Each pass reads one column through its end tag, so nextTag then lands on the next column
        // or on the Row end tag, which ends the loop.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(ID)) {
                // ID is the only column read as a long; the other numeric ids go through
                // parseInteger.
                entry.setID(parseLong(safeNextText(parser)));
            } else if (name.equals(POSITION)) {
                entry.setPosition(parseInteger(safeNextText(parser)));
            } else if (name.equals(CLASS_ID)) {
                entry.setClassID(parseInteger(safeNextText(parser)));
            } else if (name.equals(CLIENT_ID)) {
                // ClientID and RSSID are kept as text, not numbers.
                entry.setClientID(safeNextText(parser));
            } else if (name.equals(RSSID)) {
                entry.setRSSID(safeNextText(parser));
            } else if (name.equals(FIRST_NAME)) {
                entry.setFirstName(safeNextText(parser));
            } else if (name.equals(LAST_NAME)) {
                entry.setLastName(safeNextText(parser));
            } else if (name.equals(CLASS_SCHEDULE_ID)) {
                entry.setClassScheduleID(parseInteger(safeNextText(parser)));
            } else if (name.equals(CLASS_DESCRIPTION_ID)) {
                entry.setClassDescriptionID(parseInteger(safeNextText(parser)));
            } else if (name.equals(CLASS_NAME)) {
                entry.setClassName(safeNextText(parser));
            } else if (name.equals(CLASS_DESCRIPTION)) {
                entry.setClassDescription(safeNextText(parser));
            } else if (name.equals(SESSION_TYPE_ID)) {
                entry.setSessionTypeID(parseInteger(safeNextText(parser)));
            } else if (name.equals(CLASS_DATE)) {
                // Every date and time column, from ClassDate through RequestDateTime, passes
                // through the same parseDate call.
                entry.setClassDate(parseDate(safeNextText(parser)));
            } else if (name.equals(START_TIME)) {
                entry.setStartTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_TIME)) {
                entry.setEndTime(parseDate(safeNextText(parser)));
            } else if (name.equals(START_DATE_TIME)) {
                entry.setStartDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_DATE_TIME)) {
                entry.setEndDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(TRAINER_ID)) {
                entry.setTrainerID(parseInteger(safeNextText(parser)));
            } else if (name.equals(TR_FIRST_NAME)) {
                entry.setTrFirstName(safeNextText(parser));
            } else if (name.equals(TR_LAST_NAME)) {
                entry.setTrLastName(safeNextText(parser));
            } else if (name.equals(BIO)) {
                entry.setBio(safeNextText(parser));
            } else if (name.equals(ENROLLMENT_DATE_FORWARD)) {
                entry.setEnrollmentDateForward(parseDate(safeNextText(parser)));
            } else if (name.equals(REQUEST_DATE_TIME)) {
                entry.setRequestDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(WEB)) {
                // Web is kept as raw text and is not converted to a boolean.
                entry.setWeb(safeNextText(parser));
            } else if (name.equals(LOCATION_ID)) {
                entry.setLocationID(parseInteger(safeNextText(parser)));
            } else if (name.equals(LOCATION_NAME)) {
                entry.setLocationName(safeNextText(parser));
            } else {
                // Consumes an unlisted column and any children it has, leaving the cursor on its
                // end tag.
                skipElement(parser);
            }
        }

        // Confirms that the loop stopped on this Row's end tag.
        parser.require(XmlPullParser.END_TAG, null, ROW);

        return entry;
    }
}

/*
 * Turns one Class element into a ClassData by walking its children in order and matching each by
 * name. Counts and ids go through parseInteger, flags through parseBoolean and times through
 * parseDate. Visits, Clients, Location, ClassDescription and Staff are handed to their own
 * parsers. Each branch must finish on its child's end tag so that the next nextTag call reaches
 * the following sibling, and any unmatched child is skipped whole, so fields this parser does not
 * know do not break parsing.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassData;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds a ClassData from one Class element. Any child not named here is skipped.
 */
public class ClassDataParser extends BaseXmlDataParser<ClassData> {
    private static final String CLASS = "Class";
    private static final String CLASS_SCHEDULE_ID = "ClassScheduleID";
    private static final String VISITS = "Visits";
    private static final String CLIENTS = "Clients";
    private static final String LOCATION = "Location";
    private static final String MAX_CAPACITY = "MaxCapacity";
    private static final String WEB_CAPACITY = "WebCapacity";
    private static final String TOTAL_BOOKED = "TotalBooked";
    private static final String WEB_BOOKED = "WebBooked";
    private static final String SEMESTER_ID = "SemesterID";
    private static final String IS_CANCELED = "IsCanceled";
    private static final String SUBSTITUTE = "Substitute";
    private static final String ACTIVE = "Active";
    private static final String IS_WAITLIST_AVAILABLE = "IsWaitlistAvailable";
    private static final String IS_ENROLLED = "IsEnrolled";
    private static final String HIDE_CANCEL = "HideCancel";
    private static final String ACTION = "Action";
    private static final String ID = "ID";
    private static final String IS_AVAILABLE = "IsAvailable";
    private static final String START_DATE_TIME = "StartDateTime";
    private static final String END_DATE_TIME = "EndDateTime";
    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String STAFF = "Staff";

    /**
     * Used only as the log tag for the debug trace of each child name.
     */
    private static final String TAG = ClassDataParser.class.getSimpleName();

    /**
     * Holds no per-parse state, so the shared instance is reused for every Class, including those
     * read through getListParser.
     */
    private static ClassDataParser instance = new ClassDataParser();

    public static ClassDataParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<ClassData> getListParser() {
        return new ListXmlDataParser<ClassData>(instance);
    }

    @Override
    public ClassData parse(XmlPullParser parser) throws Exception {
        // Fails at once unless the parser sits on a Class start tag; callers must position it
        // there.
        parser.require(XmlPullParser.START_TAG, null, CLASS);

        ClassData classData = new ClassData();

        // The loop ends when nextTag reports the closing Class tag; text between children other
        // than whitespace makes nextTag throw.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(CLASS_SCHEDULE_ID)) {
                // Blank text gives null; text that is not a whole number makes Integer.valueOf
                // throw NumberFormatException, which ends the whole parse.
                classData.setClassScheduleId(parseInteger(safeNextText(parser)));
            } else if (name.equals(VISITS)) {
                classData.setVisits(VisitParser.getListParser().parse(parser));
            } else if (name.equals(CLIENTS)) {
                classData.setClients(ClientParser.getListParser().parse(parser));
            } else if (name.equals(LOCATION)) {
                classData.setLocation(LocationParser.getParser().parse(parser));
            } else if (name.equals(MAX_CAPACITY)) {
                classData.setMaxCapacity(parseInteger(safeNextText(parser)));
            } else if (name.equals(WEB_CAPACITY)) {
                classData.setWebCapacity(parseInteger(safeNextText(parser)));
            } else if (name.equals(TOTAL_BOOKED)) {
                classData.setTotalBooked(parseInteger(safeNextText(parser)));
            } else if (name.equals(WEB_BOOKED)) {
                classData.setWebBooked(parseInteger(safeNextText(parser)));
            } else if (name.equals(SEMESTER_ID)) {
                classData.setSemesterId(parseInteger(safeNextText(parser)));
            } else if (name.equals(IS_CANCELED)) {
                // IsCanceled and the other flags read true in any case, or 1, as true; any other
                // nonblank text is false and blank text is null.
                classData.setIsCanceled(parseBoolean(safeNextText(parser)));
            } else if (name.equals(SUBSTITUTE)) {
                // Substitute is stored as raw text, so an empty element gives an empty string, not
                // null.
                classData.setSubstitute(safeNextText(parser));
            } else if (name.equals(ACTIVE)) {
                classData.setActive(parseBoolean(safeNextText(parser)));
            } else if (name.equals(IS_WAITLIST_AVAILABLE)) {
                classData.setIsWaitlistAvailable(parseBoolean(safeNextText(parser)));
            } else if (name.equals(IS_ENROLLED)) {
                classData.setIsEnrolled(parseBoolean(safeNextText(parser)));
            } else if (name.equals(HIDE_CANCEL)) {
                classData.setHideCancel(parseBoolean(safeNextText(parser)));
            } else if (name.equals(ACTION)) {
                classData.setAction(safeNextText(parser));
            } else if (name.equals(ID)) {
                classData.setId(parseInteger(safeNextText(parser)));
            } else if (name.equals(IS_AVAILABLE)) {
                classData.setIsAvailable(parseBoolean(safeNextText(parser)));
            } else if (name.equals(START_DATE_TIME)) {
                // Date-only text gives midnight in the device zone; blank text gives null.
                classData.setStartDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_DATE_TIME)) {
                classData.setEndDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(CLASS_DESCRIPTION)) {
                classData.setClassDescription(ClassDescriptionParser.getParser().parse(parser));
            } else if (name.equals(STAFF)) {
                classData.setStaff(StaffParser.getParser().parse(parser));
            } else {
                // Skipping the whole subtree keeps the parser aligned for the next sibling even
                // when the unknown child has children of its own.
                skipElement(parser);
            }
        }

        // Confirms the loop stopped on the matching Class end tag, leaving the parser there for
        // the caller.
        parser.require(XmlPullParser.END_TAG, null, CLASS);

        return classData;
    }
}

/*
 * Turns one ClassSchedule XML element into a ClassSchedule model by walking its direct children
 * with an XmlPullParser. Scalar children are read as text and converted to integers, booleans or
 * dates with helpers inherited from BaseXmlDataParser. Staff, Location and ClassDescription go to
 * their own singleton parsers, and Classes and Clients go to list parsers. One shared instance
 * serves every caller, and getListParser wraps it so lists of ClassSchedule elements reuse the
 * same logic.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.ClassSchedule;

import org.xmlpull.v1.XmlPullParser;

public class ClassScheduleParser extends BaseXmlDataParser<ClassSchedule> {

    /**
     * Created once when the class loads. parse keeps all of its working state in local variables,
     * so this one instance is reused for every element.
     */
    private static ClassScheduleParser instance = new ClassScheduleParser();
    private static final String CLASS_SCHEDULE = "ClassSchedule";
    private static final String TAG = ClassScheduleParser.class.getSimpleName();
    private static final String SEMESTER_ID = "SemesterID";
    private static final String ACTION = "Action";
    private static final String ID = "ID";
    private static final String DAY_SUNDAY = "DaySunday";
    private static final String DAY_MONDAY = "DayMonday";
    private static final String DAY_TUESDAY = "DayTuesday";
    private static final String DAY_WEDNESDAY = "DayWednesday";
    private static final String DAY_THURSDAY = "DayThursday";
    private static final String DAY_FRIDAY = "DayFriday";
    private static final String DAY_SATURDAY = "DaySaturday";
    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    private static final String START_DATE = "StartDate";
    private static final String END_DATE = "EndDate";
    private static final String STAFF = "Staff";
    private static final String LOCATION = "Location";
    private static final String CLASS_DESCRIPTION = "ClassDescription";
    private static final String CLASSES = "Classes";
    private static final String CLIENTS = "Clients";
    private static final String IS_AVAILABLE = "IsAvailable";

    /**
     * @return the instance
     */
    public static ClassScheduleParser getParser() {
        return instance;
    }

   /**
    * @return a new list parser backed by the shared instance
    */
   public static ListXmlDataParser<ClassSchedule> getListParser() {
       return new ListXmlDataParser<ClassSchedule>(getParser());
   }

    @Override
    public ClassSchedule parse(XmlPullParser parser) throws Exception {
        // The parser must already sit on the ClassSchedule start tag, or require throws. The null
        // namespace argument accepts the tag in any namespace.
        parser.require(XmlPullParser.START_TAG, null, CLASS_SCHEDULE);
        ClassSchedule classSchedule = new ClassSchedule();
        // nextTag returns START_TAG for the next child, or END_TAG when the ClassSchedule element
        // closes, which ends the loop. Each branch therefore has to consume its child up to that
        // child's end tag; otherwise the next call would land inside the child instead of on its
        // sibling. A child tag that appears twice calls its setter twice.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) Log.d(TAG, "Start tag=" + name);
            if (name.equals(SEMESTER_ID)) {
                classSchedule.setSemesterId(parseInteger(safeNextText(parser)));
            } else if (name.equals(ACTION)) {
                classSchedule.setAction(safeNextText(parser));
            } else if (name.equals(ID)) {
                classSchedule.setId(parseInteger(safeNextText(parser)));
            } else if (name.equals(DAY_SUNDAY)) {
                classSchedule.setDaySunday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_MONDAY)) {
                classSchedule.setDayMonday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_TUESDAY)) {
                classSchedule.setDayTuesday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_WEDNESDAY)) {
                classSchedule.setDayWednesday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_THURSDAY)) {
                classSchedule.setDayThursday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_FRIDAY)) {
                classSchedule.setDayFriday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(DAY_SATURDAY)) {
                classSchedule.setDaySaturday(parseBoolean(safeNextText(parser)));
            } else if (name.equals(START_TIME)) {
                // StartTime and EndTime go through the same parseDate helper as StartDate and
                // EndDate, so the times are also held as dates.
                classSchedule.setStartTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_TIME)) {
                classSchedule.setEndTime(parseDate(safeNextText(parser)));
            } else if (name.equals(START_DATE)) {
                classSchedule.setStartDate(parseDate(safeNextText(parser)));
            } else if (name.equals(END_DATE)) {
                classSchedule.setEndDate(parseDate(safeNextText(parser)));
            } else if (name.equals(STAFF)){
                // Nested objects are parsed by passing the parser, still on the child's start tag,
                // to that object's singleton parser. Classes and Clients below use list parsers
                // built on the ClassDataParser and ClientParser singletons.
                classSchedule.setStaff(StaffParser.getParser().parse(parser));
            } else if (name.equals(LOCATION)) {
                classSchedule.setLocation(LocationParser.getParser().parse(parser));
            } else if (name.equals(CLASS_DESCRIPTION)) {
                classSchedule.setClassDescription(ClassDescriptionParser.getParser().parse(parser));
            } else if (name.equals(CLASSES)) {
               classSchedule.setClasses(ClassDataParser.getListParser().parse(parser));
            } else if (name.equals(CLIENTS)) {
               classSchedule.setClients(ClientParser.getListParser().parse(parser));
            } else if (name.equals(IS_AVAILABLE)) {
               classSchedule.setIsAvailable(parseBoolean(safeNextText(parser)));
            } else {
                // Unrecognised children are handed to skipElement so the loop can continue to the
                // next sibling tag.
                skipElement(parser);
           }
        }
        // After the loop, the current event is the end tag that stopped it. This check confirms it
        // is ClassSchedule's own end tag and leaves the parser there for the caller.
        parser.require(XmlPullParser.END_TAG, null, CLASS_SCHEDULE);
        return classSchedule;
    }

}

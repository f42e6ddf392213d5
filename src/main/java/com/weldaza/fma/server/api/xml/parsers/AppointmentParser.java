/*
 * Turns one Appointment element into an Appointment by walking its children in order and matching
 * each by name. Text fields go through safeNextText, dates through parseDate and Messages through
 * parseStringList, while Location and SessionType are handed to their own parsers. Every branch
 * must finish on the child's end tag, so that the next nextTag call moves to the following
 * sibling.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Appointment;

import org.xmlpull.v1.XmlPullParser;

/**
 * Builds an Appointment from one Appointment element: the booking's action and messages, its
 * times, location and session type. Any other child is skipped.
 */
public class AppointmentParser extends BaseXmlDataParser<Appointment> {
    private static final String APPOINTMENT = "Appointment";
    private static final String ACTION = "Action";
    private static final String MESSAGES = "Messages";
    private static final String STRING = "string";
    private static final String START_DATE_TIME = "StartDateTime";
    private static final String END_DATE_TIME = "EndDateTime";
    private static final String LOCATION = "Location";
    private static final String SESSION_TYPE = "SessionType";

    private static final String TAG = AppointmentParser.class.getSimpleName();

    private static AppointmentParser instance = new AppointmentParser();

    public static AppointmentParser getParser() {
        return instance;
    }

    public static ListXmlDataParser<Appointment> getListParser() {
        // Each call returns a new list parser around the shared single-element instance.
        return new ListXmlDataParser<Appointment>(instance);
    }

    @Override
    public Appointment parse(XmlPullParser parser) throws Exception {
        parser.require(XmlPullParser.START_TAG, null, APPOINTMENT);

        Appointment appointment = new Appointment();

        // nextTag returns END_TAG once the closing Appointment is reached, which ends the loop; it
        // throws if non-whitespace text sits between children.
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (LogConstants.DEBUG) {
                Log.d(TAG, "Start tag=" + name);
            }

            if (name.equals(ACTION)) {
                appointment.setAction(safeNextText(parser));
            } else if (name.equals(MESSAGES)) {
                // Messages holds string children; an empty Messages element gives an empty list,
                // not null.
                appointment.setMessages(parseStringList(parser, STRING));
            } else if (name.equals(START_DATE_TIME)) {
                // Text with a T after its first character is read as a date-time; plain date text
                // gives midnight in the device zone, and blank text gives null.
                appointment.setStartDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(END_DATE_TIME)) {
                appointment.setEndDateTime(parseDate(safeNextText(parser)));
            } else if (name.equals(LOCATION)) {
                appointment.setLocation(LocationParser.getParser().parse(parser));
            } else if (name.equals(SESSION_TYPE)) {
                appointment.setSessionType(SessionTypeParser.getParser().parse(parser));
            } else {
                skipElement(parser);
            }
        }

        // Confirms the loop stopped on the matching Appointment end tag, leaving the parser there
        // for the caller.
        parser.require(XmlPullParser.END_TAG, null, APPOINTMENT);

        return appointment;
    }
}

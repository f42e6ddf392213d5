/*
 * Builds a Visit from a Visit element by walking its direct children one start tag at a time and
 * storing each recognised value on the object. Simple children are read as text and converted to
 * integers, booleans, dates or kept as a string. Client, Staff and Location children are handed to
 * their own shared parsers, and children with no branch go to skipElement. The parser must start
 * on the Visit start tag and ends on its end tag, so a caller can carry on from there. getParser
 * always returns the same instance.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Visit;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML parser for {@link Visit}.
 */
public class VisitParser extends BaseXmlDataParser<Visit> {
	private final static String TAG = VisitParser.class.getSimpleName();

	private final static String VISIT = "Visit";
	private final static String ID = "ID";
	private final static String CLASS_ID = "ClassID";
	private final static String APPOINTMENT_ID = "AppointmentID";
	private final static String CLIENT = "Client";
	private final static String WEB_SIGNUP = "WebSignup";
	private final static String SIGNED_IN = "SignedIn";
	private final static String MAKE_UP = "MakeUp";
	private final static String LATE_CANCELLED = "LateCancelled";
	private final static String NAME = "Name";
	private final static String START_DATE_TIME = "StartDateTime";
	private final static String END_DATE_TIME = "EndDateTime";
	private final static String STAFF = "Staff";
	private final static String LOCATION = "Location";

	private static VisitParser instance = new VisitParser();

	public static VisitParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<Visit> getListParser() {
		return new ListXmlDataParser<Visit>(getParser());
	}

	@Override
	public Visit parse(XmlPullParser xmlPullParser) throws Exception {
		// Fails at once if the caller has not placed the parser on the opening Visit tag.
		xmlPullParser.require(XmlPullParser.START_TAG, null, VISIT);
		final Visit visit = new Visit();
		// nextTag returns END_TAG once no child remains, which ends the loop. Each branch must
		// leave the parser on its child's end tag so that the next call reaches the following
		// sibling. A repeated child overwrites the value stored earlier.
		while (xmlPullParser.nextTag() == XmlPullParser.START_TAG) {
			String name = xmlPullParser.getName();
			if (LogConstants.DEBUG) {
				Log.d(TAG, "Start tag=" + name);
			}
			if (name.equals(ID)) {
				visit.setId(parseInteger(safeNextText(xmlPullParser)));
			} else if (name.equals(CLASS_ID)) {
				visit.setClassID(parseInteger(safeNextText(xmlPullParser)));
			} else if (name.equals(APPOINTMENT_ID)) {
				visit.setAppointmentID(parseInteger(safeNextText(xmlPullParser)));
			} else if (name.equals(CLIENT)) {
				// The nested parser reads the whole Client element, including its own children,
				// before control returns to this loop.
				visit.setClient(ClientParser.getParser().parse(xmlPullParser));
			} else if (name.equals(WEB_SIGNUP)) {
				visit.setWebSignup(parseBoolean(safeNextText(xmlPullParser)));
			} else if (name.equals(SIGNED_IN)) {
				visit.setSignedIn(parseBoolean(safeNextText(xmlPullParser)));
			} else if (name.equals(MAKE_UP)) {
				visit.setMakeUp(parseBoolean(safeNextText(xmlPullParser)));
			} else if (name.equals(LATE_CANCELLED)) {
				visit.setLateCancelled(parseBoolean(safeNextText(xmlPullParser)));
			} else if (name.equals(NAME)) {
				visit.setName(safeNextText(xmlPullParser));
			} else if (name.equals(START_DATE_TIME)) {
				visit.setStartDateTime(parseDate(safeNextText(xmlPullParser)));
			} else if (name.equals(END_DATE_TIME)) {
				visit.setEndDateTime(parseDate(safeNextText(xmlPullParser)));
			} else if (name.equals(STAFF)) {
				visit.setStaff(StaffParser.getParser().parse(xmlPullParser));
			} else if (name.equals(LOCATION)) {
				visit.setLocation(LocationParser.getParser().parse(
						xmlPullParser));
			} else {
				skipElement(xmlPullParser);
			}
		}
		// Confirms that the loop stopped on the Visit closing tag and not on some other end tag.
		xmlPullParser.require(XmlPullParser.END_TAG, null, VISIT);
		return visit;
	}

}

/*
 * Turns the text of whatever element the pull parser is on into a Time holding the parsed date.
 * Every caller shares one instance, and each getListParser call wraps that same instance in a new
 * ListXmlDataParser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Time;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML parser for {@link Time} objects.
 */
public class TimeParser extends BaseXmlDataParser<Time> {
	private final static String TAG = TimeParser.class.getSimpleName();
	private static TimeParser instance = new TimeParser();

	public static TimeParser getParser() {
		return instance;
	}

	public static ListXmlDataParser<Time> getListParser() {
		return new ListXmlDataParser<Time>(getParser());
	}

	@Override
	public Time parse(XmlPullParser xmlPullParser) throws Exception {
		// Return value.
		final Time time;
		// No require check is made, so the element name is only logged and any element can be read
		// as a Time.
		final String tagName = xmlPullParser.getName();

		if (LogConstants.DEBUG) {
			Log.d(TAG, "Start tag=" + tagName);
		}

		time = new Time();
		time.setDateTime(parseDate(safeNextText(xmlPullParser)));
		return time;
	}

}

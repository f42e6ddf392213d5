/*
 * Scans a reader's XML for the first start tag named fromTag and lets the given XmlDataParser
 * build the result from that point. Everything before that tag is skipped, and nothing after the
 * parser returns is read. If the tag never appears, the loop runs to END_DOCUMENT and null is
 * returned.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;
import android.util.Xml;

import com.weldaza.fma.constants.LogConstants;

import java.io.Reader;

import org.xmlpull.v1.XmlPullParser;

/**
 * Implement extracting XML data as specified by an {@link XmlDataParser}
 * interface object.
 */
public class XmlDataExtractor {
	private static final String SPACES = "                                                                                      ";
	private final static String TAG = XmlDataExtractor.class.getSimpleName();

	public static <T> T extract(Reader inputReader, String fromTag,
			XmlDataParser<T> xmlParser) throws Exception {

		T data = null;
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(inputReader);
		int eventType = parser.getEventType();

		boolean done = false;
		while (!done && eventType != XmlPullParser.END_DOCUMENT) {
			if (LogConstants.DEBUG) {
				Log.d(TAG,
						"eventType= " + eventType
								+ spaces(parser.getDepth()) + parser.getName());
			}
			if (eventType == XmlPullParser.START_TAG
					&& parser.getName().equals(fromTag)) {
				data = xmlParser.parse(parser);
				done = true;
			} else {
				eventType = parser.next();
			}
		}
		// Detaches the reader from the parser once extraction ends.
		parser.setInput(null);
		return data;
	}

	/**
	 * Indentation for the debug log, one space per depth level, capped at the length of SPACES;
	 * depth 3 gives three spaces.
	 */
	private static String spaces(int currentDepth) {
		int maxLen = SPACES.length();
		return SPACES.substring(0, Math.min(currentDepth, maxLen));
	}

}

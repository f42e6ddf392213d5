/*
 * Turns a run of sibling elements into a List by handing each one to a single-item parser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;

import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class ListXmlDataParser<T> implements XmlDataParser<List<T>> {
	private static final String TAG = ListXmlDataParser.class.getSimpleName();

	private XmlDataParser<T> itemDataParser;

	public ListXmlDataParser(XmlDataParser<T> itemDataParser) {
		this.itemDataParser = itemDataParser;
	}
	
	@Override
	public List<T> parse(XmlPullParser parser) throws Exception {
		return parseList(parser, itemDataParser);
	}
	
	public static <T> List<T> parseList(XmlPullParser parser, XmlDataParser<T> itemDataParser) throws Exception {
		List<T> items = new ArrayList<T>();

		// The parser starts on the enclosing list's start tag; each item parser consumes its
		// element through its end tag, and the loop stops at the list's end tag. An empty list
		// element gives an empty ArrayList, and item names are checked only by the item parser.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			T item = itemDataParser.parse(parser);
			if (LogConstants.DEBUG) {
				Log.d(TAG, "parseList adding item = " + item);
			}
			items.add(item);
		}
		
		return items;
	}
}

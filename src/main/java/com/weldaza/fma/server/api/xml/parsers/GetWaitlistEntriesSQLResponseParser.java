/*
 * Parses a SelectDataXmlResult response into a GetWaitlistEntriesResponse: the Results element is
 * read row by row with SQLWaitlistEntriesParser, sorted by position from highest to lowest, and
 * stored. The tag and item parser come from the overridable listParser and getListTag methods
 * rather than from fields, so a subclass can swap them.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.WaitlistEntry;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetWaitlistEntriesSQLResponseParser extends
		BaseMindBodyResponseParser<GetWaitlistEntriesResponse> {

	private static GetWaitlistEntriesSQLResponseParser instance = new GetWaitlistEntriesSQLResponseParser();

	public static GetWaitlistEntriesSQLResponseParser getParser() {
		return instance;
	}

	protected ListXmlDataParser<WaitlistEntry> listParser() {
		return SQLWaitlistEntriesParser.getListParser();
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	protected String getListTag() {
		return RESULTS;
	}

	@Override
	protected GetWaitlistEntriesResponse createResponseObject() {
		return new GetWaitlistEntriesResponse();
	}

	@Override
	protected boolean parseDataTag(String name,
			GetWaitlistEntriesResponse mindBodyResponse, XmlPullParser parser)
			throws Exception {
		boolean handled = false;

		if (name.equals(getListTag())) {
			List<WaitlistEntry> waitlistEntries = listParser().parse(parser);
			// Comparing rhs to lhs reverses natural order, so positions 1, 3, 2 become 3, 2, 1.
			// Every entry needs a non-null position for this compare.
			Collections.sort(waitlistEntries, new Comparator<WaitlistEntry>() {
				@Override
				public int compare(WaitlistEntry lhs, WaitlistEntry rhs) {
					return rhs.getPosition().compareTo(lhs.getPosition());
				}
			});
			mindBodyResponse.setWaitlistEntries(waitlistEntries);
			handled = true;
		}

		return handled;
	}

	private static final String BASE_TAG = "SelectDataXmlResult";
	private static final String RESULTS = "Results";
}

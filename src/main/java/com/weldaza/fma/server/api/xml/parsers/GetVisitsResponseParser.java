/*
 * Builds a GetVisitsResponse from a GetClientScheduleResult response, whose base tag differs from
 * the class name; the Visits element is parsed with VisitParser's list parser and stored as is,
 * with no filtering or sorting.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetVisitsResponse;

import org.xmlpull.v1.XmlPullParser;

public class GetVisitsResponseParser extends
		BaseMindBodyResponseParser<GetVisitsResponse> {
	private static final String VISITS = "Visits";

	private static GetVisitsResponseParser instance = new GetVisitsResponseParser();

	public static GetVisitsResponseParser getParser() {
		return instance;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected GetVisitsResponse createResponseObject() {
		return new GetVisitsResponse();
	}

	@Override
	protected boolean parseDataTag(String name,
			GetVisitsResponse mindBodyResponse, XmlPullParser parser)
			throws Exception {
		// Any tag other than Visits returns false, leaving it unhandled here.
		boolean handled = false;

		if (name.equals(VISITS)) {
			mindBodyResponse.setVisits(VisitParser.getListParser().parse(parser));
			handled = true;
		}

		return handled;
	}

	public static final String BASE_TAG = "GetClientScheduleResult";
}

/*
 * Turns the Locations element of a GetLocationsResult response into a GetLocationsResponse through
 * one shared instance, parsing entries with LocationParser and keeping only those whose ID is 98.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetLocationsResponse;
import com.weldaza.fma.model.Location;

import java.util.Iterator;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetLocationsResponseParser extends BaseMindBodyResponseParser<GetLocationsResponse> {
	private static final String LOCATIONS = "Locations";

	private static GetLocationsResponseParser instance = new GetLocationsResponseParser();

	public static GetLocationsResponseParser getParser() {
		return instance;
	}

	@Override
	protected GetLocationsResponse createResponseObject() {
		return new GetLocationsResponse();
	}

	@Override
	protected boolean parseDataTag(String name,
			GetLocationsResponse mindBodyResponse, XmlPullParser parser)
			throws Exception {
		// False marks any other tag as unhandled here.
		boolean handled = false;

		if (name.equals(LOCATIONS)) {
			List<Location> locationList = LocationParser.getListParser().parse(
					parser);

			// An iterator allows removal mid-walk on the ArrayList from ListXmlDataParser; for IDs
			// 98, 12 and none, only the 98 entry stays, and an empty list stays empty.
			Iterator<Location> iter = locationList.iterator();
			while (iter.hasNext()) {
				Location location = iter.next();
				if (location.getId() == null || !location.getId().equals(98))
					iter.remove();
			}

			mindBodyResponse.setLocations(locationList);
			handled = true;
		}

		return handled;
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	public static final String BASE_TAG = "GetLocationsResult";
}

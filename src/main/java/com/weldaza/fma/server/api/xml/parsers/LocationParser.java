/*
 * Reads one Location element into a Location object, mapping each known child element to a field
 * and skipping the rest. Numeric children go through parseInteger or parseDouble and HasClasses
 * through parseBoolean, while text fields are stored as read. A shared instance does the parsing,
 * and getListParser wraps it for Locations lists, such as the one GetLocationsResponseParser
 * filters by ID.
 */
package com.weldaza.fma.server.api.xml.parsers;

import android.util.Log;

import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.model.Location;

import org.xmlpull.v1.XmlPullParser;

public class LocationParser extends BaseXmlDataParser<Location> {
	/**
	 * Element names are matched case-sensitively against child tags; ID and SiteID are both
	 * integers but set separate fields.
	 */
	private static final String LOCATION = "Location";
	private static final String ID = "ID";
	private static final String SITE_ID = "SiteID";
	private static final String BUSINESS_DESCRIPTION = "BusinessDescription";
	private static final String FACILITY_SQUARE_FEET = "FacilitySquareFeet";
	private static final String TREATMENT_ROOMS = "TreatmentRooms";
	private static final String HAS_CLASSES = "HasClasses";
	private static final String NAME = "Name";
	private static final String ADDRESS = "Address";
	private static final String ADDRESS2 = "Address2";
	private static final String PHONE = "Phone";
	private static final String CITY = "City";
	private static final String STATE_PROV_CODE = "StateProvCode";
	private static final String POSTAL_CODE = "PostalCode";
	private static final String LATITUDE = "Latitude";
	private static final String LONGITUDE = "Longitude";
	private static final String DESCRIPTION = "Description";

	private static final String TAG = LocationParser.class.getSimpleName();

	private static LocationParser instance = new LocationParser();

	public static LocationParser getParser() {
		return instance;
	}

	/**
	 * Returns a new wrapper on each call around the same shared instance.
	 */
	public static ListXmlDataParser<Location> getListParser() {
		return new ListXmlDataParser<Location>(instance);
	}

	@Override
	public Location parse(XmlPullParser parser) throws Exception {
		// Throws unless the parser is on a Location start tag.
		parser.require(XmlPullParser.START_TAG, null, LOCATION);

		Location location = new Location();

		// Each pass handles one child; nextTag returning an end tag ends the loop, and the require
		// below confirms it is Location's. For
		// <Location><ID>98</ID><Latitude>1.5</Latitude><Fax/></Location>, the id is 98, the
		// latitude 1.5, and Fax is skipped.
		while (parser.nextTag() == XmlPullParser.START_TAG) {
			String name = parser.getName();
			if (LogConstants.DEBUG) {
				Log.d(TAG, "Start tag=" + name);
			}

			// This is the value GetLocationsResponseParser compares with 98; an element without an
			// ID child never calls setId.
			if (name.equals(ID)) {
				location.setId(parseInteger(safeNextText(parser)));
			} else if (name.equals(SITE_ID)) {
				location.setSiteId(parseInteger(safeNextText(parser)));
			} else if (name.equals(BUSINESS_DESCRIPTION)) {
				location.setBusinessDescription(safeNextText(parser));
			} else if (name.equals(FACILITY_SQUARE_FEET)) {
				location.setFacilitySquareFeet(parseInteger(safeNextText(parser)));
			} else if (name.equals(TREATMENT_ROOMS)) {
				location.setTreatmentRooms(parseInteger(safeNextText(parser)));
			} else if (name.equals(HAS_CLASSES)) {
				location.setHasClasses(parseBoolean(safeNextText(parser)));
			} else if (name.equals(NAME)) {
				location.setName(safeNextText(parser));
			} else if (name.equals(ADDRESS)) {
				location.setAddress(safeNextText(parser));
			} else if (name.equals(ADDRESS2)) {
				location.setAddress2(safeNextText(parser));
			} else if (name.equals(PHONE)) {
				location.setPhone(safeNextText(parser));
			} else if (name.equals(CITY)) {
				location.setCity(safeNextText(parser));
			} else if (name.equals(STATE_PROV_CODE)) {
				location.setStateProvCode(safeNextText(parser));
			} else if (name.equals(POSTAL_CODE)) {
				location.setPostalCode(safeNextText(parser));
			} else if (name.equals(LATITUDE)) {
				location.setLatitude(parseDouble(safeNextText(parser)));
			} else if (name.equals(LONGITUDE)) {
				location.setLongitude(parseDouble(safeNextText(parser)));
			} else if (name.equals(DESCRIPTION)) {
				location.setDescription(safeNextText(parser));
			} else {
				skipElement(parser);
			}
		}

		parser.require(XmlPullParser.END_TAG, null, LOCATION);

		return location;
	}
}

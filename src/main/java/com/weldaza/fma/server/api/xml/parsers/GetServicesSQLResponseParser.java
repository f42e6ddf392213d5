/*
 * Services variant for a SelectDataXmlResult response, where services come as Row elements under a
 * Results element read by SQLServiceParser; it overrides only the hooks choosing tags and item
 * parser.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Service;

public class GetServicesSQLResponseParser extends GetServicesResponseParser {
	private static GetServicesSQLResponseParser instance = new GetServicesSQLResponseParser();

	public static GetServicesSQLResponseParser getParser() {
		return instance;
	}

	@Override
	protected ListXmlDataParser<Service> listParser() {
		return SQLServiceParser.getListParser();
	}

	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected String getListTag() {
		return RESULTS;
	}

	private static final String BASE_TAG = "SelectDataXmlResult";
	private static final String RESULTS = "Results";
}

/*
 * Service parser for SQL result rows: it keeps ServiceParser's behavior but overrides the startTag
 * hook so elements are expected as Row.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Service;

public class SQLServiceParser extends ServiceParser {
	private static final String ROW = "Row";

	private static SQLServiceParser instance = new SQLServiceParser();

	public static ListXmlDataParser<Service> getListParser() {
		return new ListXmlDataParser<Service>(instance);
	}

	@Override
	protected String startTag() {
		return ROW;
	}
}

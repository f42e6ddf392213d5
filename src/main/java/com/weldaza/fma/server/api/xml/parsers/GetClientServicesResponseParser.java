/*
 * Parses a GetClientServicesResult response into a GetClientServicesResponse. Its one data tag,
 * ClientServices, is read as a list by the list parser backed by ClientServiceParser's shared
 * instance, and that list is stored on the response.
 */
package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.ClientService;
import com.weldaza.fma.model.GetClientServicesResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class GetClientServicesResponseParser extends BaseMindBodyResponseParser<GetClientServicesResponse> {
	
	public static final String BASE_TAG = "GetClientServicesResult";
	private static final String CLIENT_SERVICES = "ClientServices";
	
	private static GetClientServicesResponseParser instance = new GetClientServicesResponseParser();
	public static GetClientServicesResponseParser getParser() {
		return instance;
	}
	@Override
	public String getBaseTag() {
		return BASE_TAG;
	}

	@Override
	protected GetClientServicesResponse createResponseObject() {
		return new GetClientServicesResponse();
	}

	@Override
	protected boolean parseDataTag(String tagName,
			GetClientServicesResponse mindBodyResponse, XmlPullParser parser)
			throws Exception {
		// Returns true only when tagName is ClientServices. For any other tag it returns false
		// without touching the parser.
		boolean processed = false;
		if (tagName.equals(CLIENT_SERVICES)) {
			List<ClientService> clientServices = ClientServiceParser.getListParser().parse(parser);
			mindBodyResponse.setClientServices(clientServices);
			processed = true;
		}
		return processed;
	}
}

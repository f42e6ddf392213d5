package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.GetServicesResponse;
import com.weldaza.fma.model.Service;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetServicesResult: the services, each a Service element under Services. Subclasses read
 * other result shapes by overriding the base tag, the list tag and the list parser.
 */
public class GetServicesResponseParser extends BaseMindBodyResponseParser<GetServicesResponse> {

    public static final String BASE_TAG = "GetServicesResult";
    private static final String SERVICES = "Services";

    private static GetServicesResponseParser instance = new GetServicesResponseParser();

    public static GetServicesResponseParser getParser() {
        return instance;
    }

    protected ListXmlDataParser<Service> listParser() {
        return ServiceParser.getListParser();
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    /**
     * The element that holds the services.
     */
    protected String getListTag() {
        return SERVICES;
    }

    @Override
    protected GetServicesResponse createResponseObject() {
        return new GetServicesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetServicesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for the list tag. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(getListTag())) {
            mindBodyResponse.setServices(listParser().parse(parser));
            processed = true;
        }
        return processed;
    }
}

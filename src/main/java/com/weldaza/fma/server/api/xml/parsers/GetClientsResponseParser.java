package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientsResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetClientsResult. The Clients list holds the one requested client.
 */
public class GetClientsResponseParser extends BaseMindBodyResponseParser<GetClientsResponse> {

    public static final String BASE_TAG = "GetClientsResult";
    private static final String CLIENTS = "Clients";

    private static GetClientsResponseParser instance = new GetClientsResponseParser();

    public static GetClientsResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetClientsResponse createResponseObject() {
        return new GetClientsResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetClientsResponse mindBodyResponse, XmlPullParser parser) throws Exception {
        // Returns true only for Clients. Any other tag is left unconsumed.
        boolean processed = false;
        if (tagName.equals(CLIENTS)) {
            // The request names one client, so the first one is the answer.
            List<Client> clients = ClientParser.getListParser().parse(parser);
            if (!clients.isEmpty()) {
                mindBodyResponse.setClient(clients.get(0));
            }
            processed = true;
        }
        return processed;
    }
}

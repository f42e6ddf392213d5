package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.Client;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads AddOrUpdateClientsResult. The Clients list holds the one client sent, with its Action and Messages.
 */
public class AddOrUpdateClientsResponseParser extends BaseMindBodyResponseParser<AddOrUpdateClientResponse> {

    public static final String BASE_TAG = "AddOrUpdateClientsResult";
    private static final String CLIENTS = "Clients";

    private static AddOrUpdateClientsResponseParser instance = new AddOrUpdateClientsResponseParser();

    public static AddOrUpdateClientsResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected AddOrUpdateClientResponse createResponseObject() {
        return new AddOrUpdateClientResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, AddOrUpdateClientResponse mindBodyResponse, XmlPullParser parser) throws Exception {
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

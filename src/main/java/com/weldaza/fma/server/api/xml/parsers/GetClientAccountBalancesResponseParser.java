package com.weldaza.fma.server.api.xml.parsers;

import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.GetClientAccountBalancesResponse;

import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Reads GetClientAccountBalancesResult. The Clients list holds the one requested client with its AccountBalance.
 */
public class GetClientAccountBalancesResponseParser extends BaseMindBodyResponseParser<GetClientAccountBalancesResponse> {

    public static final String BASE_TAG = "GetClientAccountBalancesResult";
    private static final String CLIENTS = "Clients";

    private static GetClientAccountBalancesResponseParser instance = new GetClientAccountBalancesResponseParser();

    public static GetClientAccountBalancesResponseParser getParser() {
        return instance;
    }

    @Override
    public String getBaseTag() {
        return BASE_TAG;
    }

    @Override
    protected GetClientAccountBalancesResponse createResponseObject() {
        return new GetClientAccountBalancesResponse();
    }

    @Override
    protected boolean parseDataTag(String tagName, GetClientAccountBalancesResponse mindBodyResponse, XmlPullParser parser) throws Exception {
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

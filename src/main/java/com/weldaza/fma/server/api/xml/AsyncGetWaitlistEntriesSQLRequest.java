package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetWaitlistEntriesSQLResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * An {@link AsyncTask} to retrieve waitlist entries from the server, using the {@code SelectDataXml} SQL
 * query.
 *
 */
public class AsyncGetWaitlistEntriesSQLRequest extends AsyncSoapServerRequestTask<String, GetWaitlistEntriesResponse> {
  /**
   * Constructs the request to get all the waitlist entries for client id from the server
   *
   * @param tag The tag to add to the {@link Intent} when the response is returned
   * @param mgr The {@link CredentialsManager}
   */
  public AsyncGetWaitlistEntriesSQLRequest(String tag, CredentialsManager mgr) {
    // The client id is read from the credentials manager when the task is built, so a later change
    // of client is not picked up by this request.
    super(tag, "/0_5/DataService.asmx", "http://clients.mindbodyonline.com/api/0_5/SelectDataXml", mgr,
        mgr.getClientId());
  }

  @Override
  protected GetWaitlistEntriesResponse parseResponse(Reader responseReader) throws Exception {
    GetWaitlistEntriesSQLResponseParser parser = GetWaitlistEntriesSQLResponseParser.getParser();
    // The element to extract is named by the parser itself.
    return XmlDataExtractor.extract(responseReader, parser.getBaseTag(), parser);
  }

  @Override
  protected String buildSoapMessage(GymCredentials credentials, String clientId) {
    // clientId is the value captured in the constructor.
    return SoapMessageBuilder.buildGetWaitlistEntriesSQL(credentials, clientId);
  }
}

package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClientServicesResponse;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.GetClientServicesResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;
import java.util.Date;
import java.util.List;

/**
 * An {@link AsyncTask} to retrieve packages for the client from the server
 */
public class AsyncGetClientServicesRequest
    extends AsyncSoapServerRequestTask<SoapMessageBuilder.GetClientServicesParam, GetClientServicesResponse> {

  /**
   * The {@link AsyncGetClientServicesRequest} constructor
   *
   * @param tag
   *     The tag to add to the {@link android.content.Intent} when the response is returned
   * @param mgr
   *     The {@link CredentialsManager}
   * @param clientId
   *     The Client ID for which services will be returned
   * @param date
   *     The date used to fetch services, used as both start and end date
   * @param onlinePrograms
   *     The {@link Program}s used to filter the services
   */
  public AsyncGetClientServicesRequest(String tag, CredentialsManager mgr, String clientId,
      Date date, List<Program> onlinePrograms) {
    // Delegates with the same date as both the start and end bound, so services are fetched for
    // that single date.
    this(tag, mgr, clientId, date, date, onlinePrograms);
  }

  /**
   * The {@link AsyncGetClientServicesRequest} constructor
   *
   * @param tag
   *     The tag to add to the {@link android.content.Intent} when the response is returned
   * @param mgr
   *     The {@link CredentialsManager}
   * @param clientId
   *     The Client ID for which services will be returned
   * @param fromDate
   *     The start date used to fetch services
   * @param toDate
   *     The end date used to fetch services
   * @param onlinePrograms
   *     The {@link Program}s used to filter the services
   */
  public AsyncGetClientServicesRequest(String tag, CredentialsManager mgr, String clientId,
      Date fromDate, Date toDate, List<Program> onlinePrograms) {
    // The program list is not filtered here. It travels inside the param to the message builder
    // along with the client id and the date range.
    super(tag, "/0_5/ClientService.asmx", "http://clients.mindbodyonline.com/api/0_5/GetClientServices",
        mgr, new SoapMessageBuilder.GetClientServicesParam(clientId, fromDate, toDate, onlinePrograms));
  }

  @Override
  protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.GetClientServicesParam param) {
    // All message content comes from the param given to the constructor plus the credentials
    // passed in.
    return SoapMessageBuilder.buildGetClientServicesSoapMessage(credentials, param);
  }

  @Override
  protected GetClientServicesResponse parseResponse(Reader responseReader) throws Exception {
    // A parser is requested for each response, and only the GetClientServicesResult element is
    // read.
    return XmlDataExtractor.extract(responseReader, "GetClientServicesResult",
        GetClientServicesResponseParser.getParser());
  }
}

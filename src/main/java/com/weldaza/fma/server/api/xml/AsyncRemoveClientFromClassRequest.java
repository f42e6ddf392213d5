package com.weldaza.fma.server.api.xml;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.server.AsyncSoapServerRequestTask;
import com.weldaza.fma.server.api.xml.helpers.SoapMessageBuilder;
import com.weldaza.fma.server.api.xml.parsers.RemoveClientFromClassResponseParser;
import com.weldaza.fma.server.api.xml.parsers.XmlDataExtractor;

import java.io.Reader;

/**
 * Removal results are parsed into a GetClassesResponse. The request targets the plural
 * RemoveClientsFromClasses call, but only one client and one class are sent.
 */
public class AsyncRemoveClientFromClassRequest
    extends AsyncSoapServerRequestTask<SoapMessageBuilder.RemoveClientFromClassParam, GetClassesResponse> {

  /**
   * The {@link AsyncRemoveClientFromClassRequest} constructors the request to
   * un-enroll a client from a given class
   *  @param tag
   *      The tag to add to the {@link android.content.Intent} when the response is returned
   * @param mgr
   *      The {@link com.weldaza.fma.accounts.CredentialsManager}
   * @param clientId
   *      The ID of the client
   * @param classId
   *      The ID of the class
   *
   */
  public AsyncRemoveClientFromClassRequest(String tag, CredentialsManager mgr, String clientId,
      Integer classId) {
    // Defaults to a normal cancellation, not a late one.
    this(tag, mgr, clientId, classId, false);
  }

  /**
   * The {@link AsyncRemoveClientFromClassRequest} constructors the request to
   * un-enroll a client from a given class
   *@param tag
   *    The tag to add to the {@link android.content.Intent} when the response is returned
   * @param mgr
   *    The {@link com.weldaza.fma.accounts.CredentialsManager}
   * @param clientId
   *    The ID of the client
   * @param classId
   *    The ID of the class
   * @param lateCancel
   *    true to indicate that this cancelation is late; false otherwise
   *
   */
  public AsyncRemoveClientFromClassRequest(String tag, CredentialsManager mgr, String clientId,
      Integer classId, boolean lateCancel) {
    // lateCancel travels in the param with the client and class ids.
    super(tag,
        "/0_5/ClassService.asmx",
        "http://clients.mindbodyonline.com/api/0_5/RemoveClientsFromClasses",
        mgr, new SoapMessageBuilder.RemoveClientFromClassParam(clientId, classId, lateCancel));
    // Turns off the base task's throw-on-no-success behaviour for this request. An unsuccessful
    // removal then comes back as a parsed response, and callers must inspect it.
    setThrowExceptionIfNoSuccess(false);
  }

  @Override
  protected GetClassesResponse parseResponse(Reader responseReader) throws Exception {
    // Only the RemoveClientsFromClassesResult element is handed to the parser.
    return XmlDataExtractor.extract(responseReader, "RemoveClientsFromClassesResult",
        RemoveClientFromClassResponseParser.getParser());

  }

  @Override
  protected String buildSoapMessage(GymCredentials credentials, SoapMessageBuilder.RemoveClientFromClassParam param) {
    return SoapMessageBuilder.buildRemoveClientFromClassSoapMessage(credentials, param);
  }
}

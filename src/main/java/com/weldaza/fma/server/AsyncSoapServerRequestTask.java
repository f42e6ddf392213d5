/*
 * Base class for SOAP requests: each subclass builds the envelope from gym credentials and its
 * parameter, and parses the reply from a Reader. executeServerRequest first makes sure gym
 * credentials exist, fetching them with a synchronous GetGymInfo request if the CredentialsManager
 * has none. It then posts the message, parses the reply, closes the reader, and turns a null or
 * unsuccessful response into an ApplicationException. Subclasses can switch off the
 * unsuccessful-response check with setThrowExceptionIfNoSuccess, or change the reported code and
 * message by overriding the two getDetailed methods.
 */
package com.weldaza.fma.server;

import android.os.SystemClock;
import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.server.api.json.AsyncGetGymInfoRequest;
import com.weldaza.fma.util.HttpUtil;

import java.io.IOException;
import java.io.Reader;

public abstract class AsyncSoapServerRequestTask<P, R extends BaseMindBodyResponse> extends
    AsyncServerRequestTask<P, R>
{
  private static final String TAG = AsyncSoapServerRequestTask.class.getSimpleName();
  
  private String              serviceUrl;
  private String              soapAction;
  
  private CredentialsManager  credentialsManager;
  
  private boolean             throwExceptionIfNoSuccess;
  
  public
  AsyncSoapServerRequestTask(String tag, String relativeServiceUrl, String soapAction,
                             CredentialsManager credentialsManager, P param, boolean cacheEnable)
  {
    super(tag, param, cacheEnable);
    // Plain concatenation, so relativeServiceUrl must carry any separator that the base URI lacks.
    this.serviceUrl = ApplicationConstants.BASE_SOAP_SERVER_URI + relativeServiceUrl;
    this.soapAction = soapAction;
    this.credentialsManager = credentialsManager;
    // Defaults to strict mode: a response whose isSuccess is false throws unless a subclass resets
    // the flag.
    setThrowExceptionIfNoSuccess(true);
  }
  
  public
  AsyncSoapServerRequestTask(String tag, String relativeServiceUrl, String soapAction,
                             CredentialsManager credentialsManager, P param)
  {
    this(tag, relativeServiceUrl, soapAction, credentialsManager, param, false);
  }
  
  @Override
  protected R
  executeServerRequest(P param) throws Exception
  {
    long initialTime = SystemClock.uptimeMillis();
    if (LogConstants.DEBUG)
    {
      Log.d(TAG, "request soapAction= " + soapAction);
    }
    
    GymCredentials gymCredentials = credentialsManager.getGymCredentials();
    if (gymCredentials == null)
    {
      // Runs the GetGymInfo request on the current thread and then reads the credentials again;
      // whatever this second lookup returns goes to buildSoapMessage without a further check.
      AsyncGetGymInfoRequest getContactRequest = new AsyncGetGymInfoRequest("GetGymInfo",
          credentialsManager.getGymId(), credentialsManager);
      getContactRequest.syncExecute();
      gymCredentials = credentialsManager.getGymCredentials();
    }
    
    String soapMessage = buildSoapMessage(gymCredentials, param);
    Reader responseReader = null;
    R response = null;
    try
    {
      responseReader = HttpUtil.executeHttpSoapRequest(serviceUrl, soapAction, soapMessage);
      response = parseResponse(responseReader);
      if (LogConstants.DEBUG)
      {
        Log.d(TAG, "parse response = " + response);
      }
      // Logged in every build, unlike the DEBUG-guarded lines around it.
      Log.d(TAG,
          "request completed in " + (SystemClock.uptimeMillis() - initialTime)
              + " millisec, soapAction= " + soapAction);
      // Called inside the try block, so the reader is still closed when this check throws.
      throwExceptionIfError(response);
    }
    finally
    {
      if (responseReader != null)
      {
        try
        {
          responseReader.close();
        }
        catch (IOException e)
        {
          // A failure on close is only logged, so it cannot replace the parsed response or an
          // exception that is already in flight.
          Log.w(TAG, "Exception closing Reader", e);
        }
      }
    }
    return response;
  }
  
  private void
  throwExceptionIfError(BaseMindBodyResponse response) throws ApplicationException
  {
    boolean unexpectedServerResponse = false;
    String errorCode = null;
    String errorMessage = null;
    // A null response counts as an error even when throwExceptionIfNoSuccess is false.
    if (response == null)
    {
      unexpectedServerResponse = true;
      errorCode = "MindBody.UnexpectedServerResponse";
      errorMessage = "Unexpected server response";
    }
    else if (isThrowExceptionIfNoSuccess() && !response.isSuccess())
    {
      unexpectedServerResponse = true;
      errorCode = getDetailedErrorCode(response);
      errorMessage = getDetailedErrorMessage(response);
    }
    if (unexpectedServerResponse)
    {
      throw new ApplicationException("Error in response for action =" + soapAction, errorCode,
          errorMessage);
    }
  }
  
  protected String
  getDetailedErrorCode(BaseMindBodyResponse response)
  {
    // A status of X becomes the code MindBody.X; a null status gives MindBody.null.
    return "MindBody." + response.getStatus();
  }
  
  protected String
  getDetailedErrorMessage(BaseMindBodyResponse response)
  {
    return response.getMessage();
  }
  
  protected CredentialsManager
  getCredentialsManager()
  {
    return credentialsManager;
  }
  
  protected boolean
  isThrowExceptionIfNoSuccess()
  {
    return throwExceptionIfNoSuccess;
  }
  
  protected void
  setThrowExceptionIfNoSuccess(boolean throwExceptionIfNoSuccess)
  {
    this.throwExceptionIfNoSuccess = throwExceptionIfNoSuccess;
  }
  
  protected abstract String
  buildSoapMessage(GymCredentials gymCredentials, P param);
  
  protected abstract R
  parseResponse(Reader responseReader) throws Exception;
  
}

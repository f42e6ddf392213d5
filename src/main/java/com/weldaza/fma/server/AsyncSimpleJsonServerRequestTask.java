/*
 * Base class for GET requests to the JSON server. The constructor turns a relative method path and
 * its parameters into a full URI carrying format=json. executeServerRequest fetches that URI,
 * rejects error payloads, and then hands the JSONObject to the subclass's parseResponse. Caching
 * stays off unless the four-argument constructor enables it.
 */
package com.weldaza.fma.server;

import android.os.SystemClock;
import android.util.Log;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public abstract class AsyncSimpleJsonServerRequestTask<R> extends AsyncServerRequestTask<String, R>
{
  private static final String TAG = AsyncSimpleJsonServerRequestTask.class.getSimpleName();
  
  public
  AsyncSimpleJsonServerRequestTask(String tag, String relativeApiMethodUri, List<NameValuePair> uriParams,
                                   boolean cacheEnable)
  {
    // buildFullUri is static because it runs inside the super call, before this instance exists.
    super(tag, buildFullUri(relativeApiMethodUri, uriParams), cacheEnable);
  }
  
  public
  AsyncSimpleJsonServerRequestTask(String tag, String relativeApiMethodUri, List<NameValuePair> uriParams)
  {
    this(tag, relativeApiMethodUri, uriParams, false);
  }
  
  @Override
  protected R
  executeServerRequest(String uri) throws Exception
  {
    if (LogConstants.DEBUG)
    {
      Log.d(TAG, "request uri= " + uri);
    }
    long initialTime = SystemClock.uptimeMillis();
    
    JSONObject jsonObject = HttpUtil.executeHttpGetJSONObjectRequest(uri);
    // Runs before parseResponse, so subclasses only ever see payloads that passed the error check.
    JsonUtil.throwExceptionIfError(jsonObject);
    
    R response = parseResponse(jsonObject);
    if (LogConstants.DEBUG)
    {
      Log.d(TAG,
          "request completed in " + (SystemClock.uptimeMillis() - initialTime) + " millisec, uri= " + uri);
      Log.d(TAG, "parsed response= " + response);
    }
    return response;
  }
  
  private static String
  buildFullUri(String relativeApiMethodUri, List<NameValuePair> uriParams)
  {
    if (uriParams == null)
    {
      uriParams = new ArrayList<NameValuePair>();
    }
    // Appends to the list the caller passed, so that list itself gains the format=json pair; a
    // null list is first replaced by a new one.
    uriParams.add(new BasicNameValuePair("format", "json"));
    return HttpUtil.buildFullUri(ApplicationConstants.BASE_JSON_SERVER_URI, relativeApiMethodUri,
        uriParams);
  }
  
  protected abstract R
  parseResponse(JSONObject jsonObj);
  
}

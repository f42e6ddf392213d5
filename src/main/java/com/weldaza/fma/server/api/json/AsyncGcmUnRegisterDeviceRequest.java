/*
 * The factory method packs a gym id and a device id into form parameters, the constructor pairs
 * them with the unregister URI from UriBuilder, and parseResponse reduces the JSON reply to the
 * task's Boolean.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;
import com.weldaza.fma.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Unregisters a device for a gym with the server; the task's Boolean result is the response's
 * "success" flag.
 */
public class AsyncGcmUnRegisterDeviceRequest extends AsyncSimpleJsonServerRequestTask<Boolean> {

	public AsyncGcmUnRegisterDeviceRequest(String tag,
			List<NameValuePair> urlParameters) {
		super(tag, UriBuilder.buildRelativeGCMUnRegisterDeviceUri(),
				urlParameters);
	}

	/**
	 * Parameters are added in the order gym_id then device_id, with the values passed on
	 * unchanged.
	 */
	public static AsyncGcmUnRegisterDeviceRequest getAsyncGcmUnRegisterDeviceRequest(
			String tag, String gymId, String deviceId) {
		List<NameValuePair> paramList = new ArrayList<NameValuePair>();
		paramList.add(new BasicNameValuePair("gym_id", gymId));
		paramList.add(new BasicNameValuePair("device_id", deviceId));
		return new AsyncGcmUnRegisterDeviceRequest(tag, paramList);
	}

	@Override
	protected Boolean parseResponse(JSONObject response) {
		return JsonUtil.optBoolean(response, "success");
	}
	

}

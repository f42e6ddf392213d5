/*
 * Runs the start-up sequence against the JSON server for an API key and gathers the outcome into
 * an InitResponse. It first asks whether the API user is enabled, then fetches the gym list. Only
 * when exactly one gym comes back does it fetch that gym's info, tag it with the gym id and
 * configure the shared CredentialsManager with it. Every other outcome resets the credentials to
 * null. Each call builds a full URI from a relative path plus a format=json parameter and fails
 * with an exception if the server reports an error.
 */
package com.weldaza.fma.server.api.json;

import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.constants.LogConstants;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.server.AsyncServerRequestTask;
import com.weldaza.fma.server.api.json.factories.GymFactory;
import com.weldaza.fma.server.api.json.factories.GymInfoFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;
import com.weldaza.fma.util.HttpUtil;
import com.weldaza.fma.util.JsonUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncInitRequest extends AsyncServerRequestTask<String, InitResponse>{
	private static final String TAG = AsyncInitRequest.class.getSimpleName();
	
	/** Json field names */
	private static final String ENABLED_JSON_FIELD = "enabled";
	
	/** Credentials manager */
	private CredentialsManager credentialsManager;

	public AsyncInitRequest(String tag, String apiKey, CredentialsManager credentialsManager) {
		super(tag, apiKey);
		this.credentialsManager = credentialsManager;
	}

	@Override
	protected InitResponse executeServerRequest(String apiKey) throws Exception {
		InitResponse response = new InitResponse();
		
		// Check whether the user is enabled
		boolean enabled = executeCheckUserRequest(buildCheckUserUri(apiKey));
		
		InitResponse.Status status;
		if (enabled) {
			// Retrieve the list of gyms
			List<Gym> gyms = executeAllGymsRequest(buildAllGymUri(apiKey));
			
			if (gyms == null || gyms.isEmpty()) {
				status = InitResponse.Status.NO_GYMS_AVAILABLE;
			} else {
				// The cast needs the factory's list to be an ArrayList at runtime, or it throws
				// ClassCastException.
				response.setGyms((ArrayList<Gym>) gyms);
				
				// If there is only one gym, then retrieve the gym information
				if (gyms.size() == 1) {
					status = InitResponse.Status.HAS_EXACTLY_A_GYM;
					
					// Retrieve the gym information
					String gymId = gyms.get(0).getId();
					GymInfo gymInfo = executeContactRequest(buildGymUri(gymId));
					
					// Set the gym id on the retrieved info
					gymInfo.setGymId(gymId);
					
					// set gym info
					response.setGymInfo(gymInfo);
					
					// Configure credentials for this gym
					credentialsManager.configure(gymInfo);
				} else {
					// Has many gyms
					status = InitResponse.Status.HAS_MANY_GYMS;
				}
			}
		} else {
			status = InitResponse.Status.API_USER_DISABLED;
		}
		
		// For example, with three gyms the status is HAS_MANY_GYMS, so the credentials are set to
		// null here; only the one-gym branch leaves them configured.
		if (status != InitResponse.Status.HAS_EXACTLY_A_GYM) {
			// Clear any configured credentials
			credentialsManager.configure(null);
		}
		response.setStatus(status);
		
		if (LogConstants.DEBUG) {
			Log.d(TAG, "init status =" + status);
		}
		
		return response;
	}
	
	/**
	 * Throws through JsonUtil if the reply carries an error; otherwise it returns true only when
	 * "enabled" is present, non-null and reads as true.
	 */
	private boolean executeCheckUserRequest(String uri)
			throws ApplicationException, IllegalStateException, IOException,
			JSONException {
		boolean enabled = false;
		JSONObject json = HttpUtil.executeHttpGetJSONObjectRequest(uri);
		JsonUtil.throwExceptionIfError(json);
		
		// A missing or null enabled flag is treated as disabled
		if (!json.isNull(ENABLED_JSON_FIELD)) {
			enabled = JsonUtil.optBoolean(json, ENABLED_JSON_FIELD, false);
		}
		return enabled;
	}
	
	/**
	 * The reply is read as a plain Object because GymFactory.createList accepts either a JSON
	 * array or an object.
	 */
	private List<Gym> executeAllGymsRequest(String uri)
			throws ApplicationException, IllegalStateException, IOException,
			JSONException {
		Object json = HttpUtil.executeHttpGetJSONRequest(uri);
		JsonUtil.throwExceptionIfError(json);
		return GymFactory.getFactory().createList(json);
	}
	
	private GymInfo executeContactRequest(String uri)
			throws ApplicationException, IllegalStateException, IOException,
			JSONException {
		JSONObject json = HttpUtil.executeHttpGetJSONObjectRequest(uri);
		JsonUtil.throwExceptionIfError(json);
		return GymInfoFactory.getFactory().create(json);
	}

	/**************************************************************************
	 * Private helper methods
	 **************************************************************************/
	private static String buildFullUri(String relativeApiMethodUri) {
		List<NameValuePair> uriParams = new ArrayList<NameValuePair>();
		uriParams.add(new BasicNameValuePair("format", "json"));
		return HttpUtil.buildFullUri(ApplicationConstants.BASE_JSON_SERVER_URI, relativeApiMethodUri, uriParams);
	}
	
	private static String buildAllGymUri(String apiKey) {
		return buildFullUri(UriBuilder.buildRelativeAllGymUri(apiKey));
	}
	
	private static String buildCheckUserUri(String apiKey) {
		return buildFullUri(UriBuilder.buildRelativeCheckUserUri(apiKey));
	}

	private static String buildGymUri(String gymId) {
		return buildFullUri(UriBuilder.buildRelativeGymUri(gymId));
	}
}

package com.weldaza.fma.server.api.json;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.factories.GymInfoFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import org.json.JSONObject;

/**
 * Loads the info of one gym, sets the gym id on it and configures the credentials manager with
 * it, so callers can read the credentials back from the manager afterwards.
 */
public class AsyncGetGymInfoRequest extends AsyncSimpleJsonServerRequestTask<GymInfo> {

	private String gymId;
	private CredentialsManager credentialsManager;

	public AsyncGetGymInfoRequest(String tag, String gymId,
			CredentialsManager credentialsManager) {
		super(tag, UriBuilder.buildRelativeGymUri(gymId), null);
		this.gymId = gymId;
		this.credentialsManager = credentialsManager;
	}

	@Override
	protected GymInfo parseResponse(JSONObject response) {
		GymInfo gymInfo = GymInfoFactory.getFactory().create(response);
		gymInfo.setGymId(gymId);
		credentialsManager.configure(gymInfo);
		return gymInfo;
	}
}

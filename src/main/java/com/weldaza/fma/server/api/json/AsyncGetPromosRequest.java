/*
 * Fetches the promotions for one gym and turns the JSON reply into a list of Promo objects by way
 * of PromoFactory.
 */
package com.weldaza.fma.server.api.json;

import com.weldaza.fma.model.Promo;
import com.weldaza.fma.server.AsyncSimpleJsonServerRequestTask;
import com.weldaza.fma.server.api.json.factories.PromoFactory;
import com.weldaza.fma.server.api.json.helpers.UriBuilder;

import java.util.List;

import org.json.JSONObject;

public class AsyncGetPromosRequest extends AsyncSimpleJsonServerRequestTask<List<Promo>> {

	public AsyncGetPromosRequest(String tag, String gymId) {
		// The gym id is carried in the relative URI itself, so no extra URL parameters are passed.
		super(tag, UriBuilder.buildRelativePromosUri(gymId), null);
	}

	@Override
	protected List<Promo> parseResponse(JSONObject response) {
		return PromoFactory.getFactory().createList(response);
	}
}

/*
 * Builds Promo models from JSON. create reads one promo wrapped under the "promo" key, taking its
 * title, its image path (prefixed with a fixed base URI) and its link. createList hands the value
 * under "promos" to JsonUtil together with this factory's shared instance.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Promo;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class PromoFactory implements ModelFactory<Promo> {

	private static final String PROMOS_JSON_FIELD = "promos";
	private static final String PROMO_JSON_FIELD = "promo";
	private static final String TITLE_JSON_FIELD = "title";
	private static final String URL_JSON_FIELD = "url";
	private static final String LINK_JSON_FIELD = "url_link";

	/**
	 * The single shared instance, also passed to JsonUtil by createList.
	 */
	private static PromoFactory factory = new PromoFactory();

	public static PromoFactory getFactory() {
		return factory;
	}

	@Override
	public Promo create(JSONObject json) {
		Promo promo = null;
		// The input must wrap the promo under the "promo" key. If that value is not a JSONObject,
		// optJSONObject returns null and the result stays null.
		if (json != null && !json.isNull(PROMO_JSON_FIELD)) {
			JSONObject jsonPromo = json.optJSONObject(PROMO_JSON_FIELD);
			if (jsonPromo != null) {
				promo = new Promo();
				if (!jsonPromo.isNull(TITLE_JSON_FIELD)) {
					promo.setTitle(jsonPromo.optString(TITLE_JSON_FIELD));
				}
				if (!jsonPromo.isNull(URL_JSON_FIELD)) {
					// The JSON holds a relative image path, stored after BASE_PROMO_IMAGE_URI. The
					// link in url_link is stored exactly as given.
					promo.setUrl(ApplicationConstants.BASE_PROMO_IMAGE_URI
							+ jsonPromo.optString(URL_JSON_FIELD));
				}
				if (!jsonPromo.isNull(LINK_JSON_FIELD)) {
					promo.setLink(jsonPromo.optString(LINK_JSON_FIELD));
				}
			}
		}
		return promo;
	}

	/**
	 * Returns null when response is null or "promos" is missing or JSON null. Otherwise it passes
	 * the raw value and this factory to JsonUtil.
	 */
	public List<Promo> createList(JSONObject response) {
		List<Promo> promos = null;
		if (response != null && !response.isNull(PROMOS_JSON_FIELD)) {
			promos = JsonUtil.optModelObjectList(response.opt(PROMOS_JSON_FIELD), getFactory());
		}
		return promos;
	}

}

/*
 * Builds Gym models from server JSON in which each gym's fields sit inside a "Gym" wrapper object.
 * createList hands a JSON array or object to JsonUtil together with the shared factory instance,
 * which calls create for each entry.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.JsonUtil;

import java.util.List;

import org.json.JSONObject;

public class GymFactory implements ModelFactory<Gym> {
	private static final String CITY_JSON_FIELD = "city";
	private static final String COUNTRY_JSON_FIELD = "country";
	private static final String GYM_JSON_FIELD = "Gym";
	private static final String ID_JSON_FIELD = "id";
	private static final String NAME_JSON_FIELD = "name";
	private static final String STATE_JSON_FIELD = "state";
	private static final String STUDIO_JSON_FIELD = "studio";
	
	private static GymFactory factory = new GymFactory();

	public static GymFactory getFactory() {
		return factory;
	}

	/**
	 * Any non-null parent yields a Gym, even when the "Gym" key is missing or not an object; in
	 * that case the Gym is left blank. Inside the wrapper, each field is copied only when present
	 * and not JSON null.
	 */
	public Gym create(JSONObject gymJSONParent) {
		Gym gym = null;
		
		if (gymJSONParent != null) {
			gym = new Gym();
			if (!gymJSONParent.isNull(GYM_JSON_FIELD)) {
				JSONObject gymJSONObject = gymJSONParent.optJSONObject(GYM_JSON_FIELD);
				if (gymJSONObject != null) {
					if (!gymJSONObject.isNull(CITY_JSON_FIELD)) {
						gym.setCity(gymJSONObject.optString(CITY_JSON_FIELD));
					}
					if (!gymJSONObject.isNull(COUNTRY_JSON_FIELD)) {
						gym.setCountry(gymJSONObject.optString(COUNTRY_JSON_FIELD));
					}
					if (!gymJSONObject.isNull(ID_JSON_FIELD)) {
						gym.setId(gymJSONObject.optString(ID_JSON_FIELD));
					}
					if (!gymJSONObject.isNull(NAME_JSON_FIELD)) {
						gym.setName(gymJSONObject.optString(NAME_JSON_FIELD));
					}
					if (!gymJSONObject.isNull(STATE_JSON_FIELD)) {
						gym.setState(gymJSONObject.optString(STATE_JSON_FIELD));
					}
					if (!gymJSONObject.isNull(STUDIO_JSON_FIELD)) {
						gym.setStudio(gymJSONObject.optString(STUDIO_JSON_FIELD));
					}
				}
			}
		}
		
		return gym;
	}
	
	public List<Gym> createList(Object gymJsonArrayOrObject) {
		// The static factory, not this instance, is passed on; the two are the same object
		// whenever callers use getFactory.
		return JsonUtil.optModelObjectList(gymJsonArrayOrObject, factory);
	}
}

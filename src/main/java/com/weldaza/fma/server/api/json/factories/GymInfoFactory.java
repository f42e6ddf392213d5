/*
 * Builds a GymInfo from a gym info reply by handing its nested parts to other factories. It passes
 * the object at "contacts" then "contact" to ContactFactory and the "settings" object to
 * GymSettingsFactory.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.GymInfo;
import com.weldaza.fma.model.GymSettings;

import org.json.JSONObject;

public class GymInfoFactory implements ModelFactory<GymInfo> {
	private static final String CONTACTS_JSON_FIELD = "contacts";
	private static final String CONTACT_JSON_FIELD = "contact";
	private static final String SETTINGS_JSON_FIELD = "settings";
	
	private static GymInfoFactory factory = new GymInfoFactory();

	public static GymInfoFactory getFactory() {
		return factory;
	}

	/**
	 * A null object gives a null GymInfo. The contact and the settings are each left unset when
	 * their key is absent or JSON null.
	 */
	public GymInfo create(JSONObject gymInfoJsonObject) {
		GymInfo gymInfo = null;
		
		if (gymInfoJsonObject != null) {
			gymInfo = new GymInfo();
			
			if (!gymInfoJsonObject.isNull(CONTACTS_JSON_FIELD)) {
				JSONObject contactsJSONObject = gymInfoJsonObject.optJSONObject(CONTACTS_JSON_FIELD);
				// The contact sits two levels deep, so both "contacts" and its inner "contact"
				// must be present and not null before ContactFactory is called.
				if (contactsJSONObject != null && !contactsJSONObject.isNull(CONTACT_JSON_FIELD)) {
					JSONObject contactJSONObject = contactsJSONObject.optJSONObject(CONTACT_JSON_FIELD);
					Contact contact = ContactFactory.getFactory().create(contactJSONObject);
					gymInfo.setContact(contact);
				}
			}
			if (!gymInfoJsonObject.isNull(SETTINGS_JSON_FIELD)) {
				JSONObject settingsJSONObject = gymInfoJsonObject.optJSONObject(SETTINGS_JSON_FIELD);
				GymSettings settings = GymSettingsFactory.getFactory().create(settingsJSONObject);
				gymInfo.setSettings(settings);
			}
		}
		
		return gymInfo;
	}
}

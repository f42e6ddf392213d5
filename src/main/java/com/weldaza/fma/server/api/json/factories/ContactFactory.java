/*
 * Builds a Contact model from a contact JSON object, copying each known string field and an
 * optional list of extra links. A single shared instance is reached through getFactory, and
 * GymInfoFactory uses it for the nested contact of a gym's info reply.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.Contact;
import com.weldaza.fma.model.ExtraLink;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactFactory implements ModelFactory<Contact> {
	private static final String ADDRESS_JSON_FIELD = "address";
	private static final String COMMENTS_JSON_FIELD = "comments";
	private static final String EMAIL_JSON_FIELD = "email";
	private static final String FACEBOOK_JSON_FIELD = "facebook";
	private static final String FRIDAY_JSON_FIELD = "friday";
	private static final String LOCATIONID_JSON_FIELD = "locationid";
	private static final String MONDAY_JSON_FIELD = "monday";
	private static final String PHONE_JSON_FIELD = "phone";
	private static final String SATURDAY_JSON_FIELD = "saturday";
	private static final String SITEID_JSON_FIELD = "siteid";
	private static final String SOURCENAME_JSON_FIELD = "sourcename";
	private static final String SOURCEPASS_JSON_FIELD = "sourcepass";
	private static final String SUNDAY_JSON_FIELD = "sunday";
	private static final String THURSDAY_JSON_FIELD = "thursday";
	private static final String TITLE_JSON_FIELD = "title";
	private static final String TUESDAY_JSON_FIELD = "tuesday";
	private static final String TWITTER_JSON_FIELD = "twitter";
	private static final String USERNAME_JSON_FIELD = "username";
	private static final String USERPASS_JSON_FIELD = "userpass";
	private static final String WEBSITE_JSON_FIELD = "website";
	private static final String WEDNESDAY_JSON_FIELD = "wednesday";
	private static final String EXTRA_LINKS_JSON_FIELD = "extra_links";
	private static final String EXTRA_LINKS_URL_JSON_FIELD = "url";
	private static final String EXTRA_LINKS_LABEL_JSON_FIELD = "label";
	
	/**
	 * Holds no state besides the field-name constants, so this one instance is shared by every
	 * caller.
	 */
	private static ContactFactory factory = new ContactFactory();

	public static ContactFactory getFactory() {
		return factory;
	}

	/**
	 * A null object gives a null Contact. Otherwise each field is set only when its key is present
	 * and not JSON null, so absent fields keep whatever Contact starts with. optString turns
	 * non-string values such as numbers into their string form.
	 */
	public Contact create(JSONObject contactJSONObject) {
		Contact contact = null;
		
		if (contactJSONObject != null) {
			contact = new Contact();
			
			if (!contactJSONObject.isNull(ADDRESS_JSON_FIELD)) {
				contact.setAddress(contactJSONObject.optString(ADDRESS_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(COMMENTS_JSON_FIELD)) {
				contact.setComments(contactJSONObject.optString(COMMENTS_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(EMAIL_JSON_FIELD)) {
				contact.setEmail(contactJSONObject.optString(EMAIL_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(FACEBOOK_JSON_FIELD)) {
				contact.setFacebook(contactJSONObject.optString(FACEBOOK_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(FRIDAY_JSON_FIELD)) {
				contact.setFriday(contactJSONObject.optString(FRIDAY_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(LOCATIONID_JSON_FIELD)) {
				contact.setLocationid(contactJSONObject.optString(LOCATIONID_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(MONDAY_JSON_FIELD)) {
				contact.setMonday(contactJSONObject.optString(MONDAY_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(PHONE_JSON_FIELD)) {
				contact.setPhone(contactJSONObject.optString(PHONE_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(SATURDAY_JSON_FIELD)) {
				contact.setSaturday(contactJSONObject.optString(SATURDAY_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(SITEID_JSON_FIELD)) {
				contact.setSiteid(contactJSONObject.optString(SITEID_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(SOURCENAME_JSON_FIELD)) {
				contact.setSourcename(contactJSONObject.optString(SOURCENAME_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(SOURCEPASS_JSON_FIELD)) {
				contact.setSourcepass(contactJSONObject.optString(SOURCEPASS_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(SUNDAY_JSON_FIELD)) {
				contact.setSunday(contactJSONObject.optString(SUNDAY_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(THURSDAY_JSON_FIELD)) {
				contact.setThursday(contactJSONObject.optString(THURSDAY_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(TITLE_JSON_FIELD)) {
				contact.setTitle(contactJSONObject.optString(TITLE_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(TUESDAY_JSON_FIELD)) {
				contact.setTuesday(contactJSONObject.optString(TUESDAY_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(TWITTER_JSON_FIELD)) {
				contact.setTwitter(contactJSONObject.optString(TWITTER_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(USERNAME_JSON_FIELD)) {
				contact.setUsername(contactJSONObject.optString(USERNAME_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(USERPASS_JSON_FIELD)) {
				contact.setUserpass(contactJSONObject.optString(USERPASS_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(WEDNESDAY_JSON_FIELD)) {
				contact.setWednesday(contactJSONObject.optString(WEDNESDAY_JSON_FIELD));
			}
			if (!contactJSONObject.isNull(WEBSITE_JSON_FIELD)) {
				contact.setWebsite(contactJSONObject.optString(WEBSITE_JSON_FIELD));
			}
			
			if (!contactJSONObject.isNull(EXTRA_LINKS_JSON_FIELD)) {
				JSONArray extraLinksJsonArray = contactJSONObject.optJSONArray(EXTRA_LINKS_JSON_FIELD);
				int extraLinksSize = extraLinksJsonArray.length();
				// An empty "extra_links" array leaves the contact's extra links unset rather than
				// setting an empty list.
				if (extraLinksSize > 0) {
					ArrayList<ExtraLink> extraLinks = new ArrayList<ExtraLink>(extraLinksSize);
					for (int i = 0; i < extraLinksSize; i ++) {
						// An element that is not an object still adds an ExtraLink with no url or
						// label, so the list length always matches the array length. For example,
						// [{"url":"u","label":"l"}, 5] gives two links, the second blank.
						JSONObject linkJsonObject = extraLinksJsonArray.optJSONObject(i);
						ExtraLink extraLink = new ExtraLink();
						if (linkJsonObject != null) {
							// optString gives an empty string when "url" or "label" is missing
							// from a link object.
							extraLink.setUrl(linkJsonObject.optString(EXTRA_LINKS_URL_JSON_FIELD));
							extraLink.setLabel(linkJsonObject.optString(EXTRA_LINKS_LABEL_JSON_FIELD));
						}
						extraLinks.add(extraLink);
					}
					contact.setExtraLinks(extraLinks);
				}
			}
		}
		
		return contact;
	}
}

/*
 * Static helpers that return relative request paths: five for the JSON API, each taking an id, and
 * three fixed paths for device messaging.
 */
package com.weldaza.fma.server.api.json.helpers;

import java.util.Locale;

public class UriBuilder {

	/*
	 * API - Json.
	 */
	public static String buildRelativeAllGymUri(String userID) {
		// A null Locale means no localization is applied, and %1$s inserts the id verbatim with no
		// URL encoding. For example, "u7" gives "/api/all_gym/u7", and a null id gives
		// "/api/all_gym/null".
		return String.format((Locale) null, "/api/all_gym/%1$s", userID);
	}

	public static String buildRelativeCheckUserUri(String userID) {
		return String.format((Locale) null, "/api/check_user/%1$s", userID);
	}

	public static String buildRelativeCheckGymUri(String gymID) {
		return String.format((Locale) null, "/api/check_gym/%1$s", gymID);
	}

	public static String buildRelativeGymUri(String gymID) {
		return String.format((Locale) null, "/api/gym/%1$s", gymID);
	}

	public static String buildRelativePromosUri(String gymID) {
		return String.format((Locale) null, "/api/promos/%1$s", gymID);
	}

	/*
	 * Google Cloud Messaging.
	 */
	public static String buildRelativeGCMRegisterDeviceUri() {
		// The messaging paths are constants and take no id.
		return "/gcm/registerDevice";
	}

	public static String buildRelativeGCMUnRegisterDeviceUri() {
		return "/gcm/unRegisterDevice";
	}
	
	public static String buildRelativeGCMReadMessageUri() {
		return "/gcm/readMessage";
	}
}

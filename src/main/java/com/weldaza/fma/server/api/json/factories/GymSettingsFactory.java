/*
 * Turns a JSON object of gym settings into a GymSettings model. create reads each known key, and
 * each read is independent. Most keys hold integers that become on/off flags, where any positive
 * value means on. Two keys hold names that map to enum values, one holds a comma-separated id
 * list, and one holds a line count. A key that is missing or JSON null is skipped, so the matching
 * setter is never called. One shared instance is handed out through getFactory.
 */
package com.weldaza.fma.server.api.json.factories;

import com.weldaza.fma.model.GymSettings;
import com.weldaza.fma.model.enums.GetServicesSortOrder;
import com.google.zxing.BarcodeFormat;

import org.json.JSONObject;

public class GymSettingsFactory implements ModelFactory<GymSettings> {

	/**
	 * Built once when the class loads; getFactory returns this same object every time. create
	 * keeps all of its working values in locals, so one instance can serve every caller.
	 */
	private static GymSettingsFactory factory = new GymSettingsFactory();

	public static GymSettingsFactory getFactory() {
		return factory;
	}

	/**
	 * Keys read by create. Most hold integer flags. barcode_type and get_services_sort_order hold
	 * names, service_categories_ids_filter holds a comma-separated list, and
	 * appointments_description_lines holds a plain count.
	 */
	private final static String SPACES_AVAILABLE_JSON_FIELD = "spaces_available";
	private final static String INSTRUCTOR_NAME_JSON_FIELD = "instructor_name";
	private final static String CLASS_LENGHT_JSON_FIELD = "class_lenght";
	private final static String ALLOW_MOBILE_SIGNUP_JSON_FIELD = "allow_mobile_signup";
	private final static String RECURRING_RESERVATION_JSON_FIELD = "recurring_reservation";
	private final static String ANDROID_ENABLED_JSON_FIELD = "android_enabled";
	private final static String BARCODE_TYPE_JSON_FIELD = "barcode_type";
	private final static String GET_SERVICES_SORT_ORDER_JSON_FIELD = "get_services_sort_order";
	private final static String SERVICE_CATEGORIES_IDS_FILTER_JSON_FIELD = "service_categories_ids_filter";
	private static final String ENABLE_WORKSHOPS_JSON_FIELD = "enable_workshops";
	private static final String ENABLE_APPOINTMENTS_JSON_FIELD = "enable_appointments";
	private static final String ENABLE_CLASSES_JSON_FIELD = "enable_classes";
	private static final String ENABLE_MY_INFO_APPOINTMENTS_JSON_FIELD = "enable_my_info_appointments";
	private static final String GROUP_APPOINTMENTS_PROGRAMS_JSON_FIELD = "group_appointments_programs";
	private static final String SORT_APPOINTMENTS_BY_DATE_JSON_FIELD = "sort_appointments_by_date";
	private static final String ENABLE_BUY_SERVICES_TAB_JSON_FIELD = "enable_buy_services_tab";
	private static final String ENABLE_WHATSHOT_TAB_JSON_FIELD = "enable_whatshot_tab";
	private static final String APPOINTMENTS_DESCRIPTION_LINES_JSON_FIELD = "appointments_description_lines";

	@Override
	public GymSettings create(JSONObject json) {

		// Stays null when json is null, so a null input gives a null result rather than an empty
		// settings object.
		GymSettings gymSettings = null;

		if (json != null) {

			gymSettings = new GymSettings();

			// Scratch value reused by every integer block below; no block depends on what an
			// earlier block left in it.
			int numericValue;

			// Pattern shared by every flag block. isNull is true for a missing key and for JSON
			// null, so the setter is skipped and GymSettings keeps its own default. optString
			// returns the value as text: JSON 1 or "1" both give "1". Text that is not an integer,
			// such as "1.5" or "true", makes Integer.valueOf throw NumberFormatException, and that
			// exception leaves create.
			if (!json.isNull(INSTRUCTOR_NAME_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(INSTRUCTOR_NAME_JSON_FIELD));
				// Any positive number turns the setting on, not just 1: "3" gives true, while "0"
				// and "-1" give false.
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setInstructorNameAvailable(value);
			}

			if (!json.isNull(SPACES_AVAILABLE_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(SPACES_AVAILABLE_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setSpaceInClassAvailable(value);
			}

			// class_lenght follows the same positive-means-on rule and decides whether class
			// duration is available.
			if (!json.isNull(CLASS_LENGHT_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(CLASS_LENGHT_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setClassDurationAvailable(value);
			}

			if (!json.isNull(ALLOW_MOBILE_SIGNUP_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(ALLOW_MOBILE_SIGNUP_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setAllowMobileSignup(value);
			}

			if (!json.isNull(RECURRING_RESERVATION_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(RECURRING_RESERVATION_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setRecurringReservations(value);
			}

			if (!json.isNull(ANDROID_ENABLED_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(ANDROID_ENABLED_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setAndroidEnabled(value);
			}
			// barcodeType is preset to CODE_39 before the name checks. The "code39" branch and any
			// unknown name therefore give the same result. Matching is case-sensitive, so
			// "CODE128" also falls back to CODE_39.
			if (!json.isNull(BARCODE_TYPE_JSON_FIELD)) {
				String barcodeTypeName = json.optString(BARCODE_TYPE_JSON_FIELD);
				BarcodeFormat barcodeType = BarcodeFormat.CODE_39;
				if ("code39".equals(barcodeTypeName)) {
					barcodeType = BarcodeFormat.CODE_39;
				} else if ("code128".equals(barcodeTypeName)) {
					barcodeType = BarcodeFormat.CODE_128;
				} else if ("ean8".equals(barcodeTypeName)) {
					barcodeType = BarcodeFormat.EAN_8;
				} else if ("ean13".equals(barcodeTypeName)) {
					barcodeType = BarcodeFormat.EAN_13;
				}
				gymSettings.setBarcodeType(barcodeType);
			}
			// The enum is preset to PRICE_ASC, so an unmatched name such as "newest" or
			// "Price_Desc" ends up as PRICE_ASC. Only the three exact lowercase names select their
			// own value.
			if (!json.isNull(GET_SERVICES_SORT_ORDER_JSON_FIELD)) {
				String sortOrderName = json
						.optString(GET_SERVICES_SORT_ORDER_JSON_FIELD);
				GetServicesSortOrder getServicesSortOrder = GetServicesSortOrder.PRICE_ASC;
				if ("alphabetically".equals(sortOrderName)) {
					getServicesSortOrder = GetServicesSortOrder.ALPHABETICALLY;
				} else if ("price_asc".equals(sortOrderName)) {
					getServicesSortOrder = GetServicesSortOrder.PRICE_ASC;
				} else if ("price_desc".equals(sortOrderName)) {
					getServicesSortOrder = GetServicesSortOrder.PRICE_DESC;
				}
				gymSettings.setGetServicesSortOrder(getServicesSortOrder);
			}

			// The list is split on commas with no trimming and the ids stay strings: "4,9,12"
			// gives ["4","9","12"], and "4, 9" gives ["4"," 9"].
			if (!json.isNull(SERVICE_CATEGORIES_IDS_FILTER_JSON_FIELD)) {
				String serviceCategoriesIds = json
						.optString(SERVICE_CATEGORIES_IDS_FILTER_JSON_FIELD);
				gymSettings.setServiceCategoriesIdsFilter(serviceCategoriesIds
						.split(","));
			}
			// The flags from here to the last boolean block use the same rule as above: positive
			// means on, and a non-integer throws.
			if (!json.isNull(ENABLE_WORKSHOPS_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(ENABLE_WORKSHOPS_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setEnableWorkshops(value);
			}
			if (!json.isNull(ENABLE_APPOINTMENTS_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(ENABLE_APPOINTMENTS_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setEnableAppointments(value);
			}
			if (!json.isNull(ENABLE_CLASSES_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(ENABLE_CLASSES_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setEnableClasses(value);
			}
			if (!json.isNull(ENABLE_MY_INFO_APPOINTMENTS_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(ENABLE_MY_INFO_APPOINTMENTS_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setEnableMyInfoAppointments(value);
			}
			if (!json.isNull(GROUP_APPOINTMENTS_PROGRAMS_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(GROUP_APPOINTMENTS_PROGRAMS_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setGroupAppointmentsPrograms(value);
			}
			if (!json.isNull(SORT_APPOINTMENTS_BY_DATE_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(SORT_APPOINTMENTS_BY_DATE_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setSortAppointmentsByDate(value);
			}
			if (!json.isNull(ENABLE_BUY_SERVICES_TAB_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(ENABLE_BUY_SERVICES_TAB_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setEnableBuyServicesTab(value);
			}
			if (!json.isNull(ENABLE_WHATSHOT_TAB_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(ENABLE_WHATSHOT_TAB_JSON_FIELD));
				Boolean value = numericValue > 0 ? true : false;
				gymSettings.setEnableWhatshotTab(value);
			}
			// Unlike the flags, this stores the parsed integer itself: "3" gives 3. No range check
			// is made, so a negative value is stored unchanged.
			if (!json.isNull(APPOINTMENTS_DESCRIPTION_LINES_JSON_FIELD)) {
				numericValue = Integer.valueOf(json
						.optString(APPOINTMENTS_DESCRIPTION_LINES_JSON_FIELD));
				gymSettings.setAppointmentsDescriptionLines(numericValue);
			}
		}

		return gymSettings;
	}

}

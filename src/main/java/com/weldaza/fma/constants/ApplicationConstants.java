/*
 * Holds application-wide settings, most of them read once through PropertiesUtils when this class
 * is first initialized and kept in static final fields, with a few fixed in code. Every property
 * value is captured at class initialization, so a changed property only takes effect when the
 * class is loaded again. The two array fields are derived by splitting comma-separated property
 * text.
 */
package com.weldaza.fma.constants;

import com.weldaza.fma.util.PropertiesUtils;

/**
 * Class used to store application wide configurable and non-configurable
 * constants.
 */
public class ApplicationConstants {

    public static final String OWNER_ID = PropertiesUtils.getStringProperty("fma.customizations.ownerId");

    public static final String BASE_JSON_SERVER_URI = PropertiesUtils.getStringProperty("fma.application.json_server");

    public static final String BASE_SOAP_SERVER_URI = PropertiesUtils.getStringProperty("mbo.application.soap_server");

    public static final String BASE_PROMO_IMAGE_URI = PropertiesUtils.getStringProperty("fma.application.promo_server");

    public static final String WEB_PAYMENT_URL = PropertiesUtils.getStringProperty("mbo.application.web_payment");

    public static final String WEB_LOGOUT_URL = PropertiesUtils.getStringProperty("mbo.application.web_logout");

    public static final String FLURRY_API_KEY = PropertiesUtils.getStringProperty("fma.flurry_key");

    public static final String GCM_PROJECT_ID = PropertiesUtils.getStringProperty("fma.gcm_project_id");

    /**
     * Fixed in code rather than read from properties. As a compile-time constant it is copied into
     * the classes that use it, so changing it means recompiling them.
     */
    public static final int MIN_LOGIN_PASSWORD_LENGTH = 6;

    public static final boolean SHARE_USER_ACROSS_LOCATIONS = PropertiesUtils
            .getBooleanProperty("fma.customizations.shareUserAcrossLocations");

    /**
     * Not a separate property: the logout option is shown exactly when a user is shared across
     * locations.
     */
    public static final boolean SHOW_LOGOUT_USER_OPTION = SHARE_USER_ACROSS_LOCATIONS;

    public static final boolean CUSTOMIZATION_SHOW_STUDIO_NAME = PropertiesUtils
            .getBooleanProperty("fma.customizations.showStudioName");

    public static final boolean CUSTOMIZATION_ENABLE_CREATE_ACCOUNT = PropertiesUtils
            .getBooleanProperty("fma.customizations.enableCreateAccount");

    public static final boolean CUSTOMIZATION_WS_DISABLED = PropertiesUtils
            .getBooleanProperty("fma.customizations.wsDisable");

    public static final boolean CUSTOMIZATION_HIDE_CANCELLED_CLASSES = PropertiesUtils
            .getBooleanProperty("fma.customizations.hideCanceledClasses");

    public static final boolean CUSTOMIZATION_SHOW_CONTACT_MAP = PropertiesUtils
            .getBooleanProperty("fma.customizations.enableContactsMap");

    public static final boolean CUSTOMIZATION_GROUP_APPOINTMENTS = PropertiesUtils
            .getBooleanProperty("fma.customizations.groupAppointments");

    public static final boolean CUSTOMIZATION_APPOINTMENT_SEND_EMAIL = PropertiesUtils
            .getBooleanProperty("fma.customizations.sendEmailConfirmation");

    public static final boolean CUSTOMIZATION_SHOW_CREATE_ACCOUNT_ALERT = PropertiesUtils
            .getBooleanProperty("fma.customizations.showCreateAccountAlert");

    /**
     * Split on bare commas with no trimming, so a value of "12, 15" gives the entries "12" and "
     * 15", the second with a leading space.
     */
    public static final String[] CUSTOMIZATION_EXCLUDE_PROGRAM_IDS = PropertiesUtils
            .getStringProperty("fma.customizations.excludeProgramIDs")
            .split(",");

    /**
     * Lower-cased before splitting, so every entry holds lower-case text whatever case the
     * property file uses.
     */
    public static final String[] CUSTOMIZATION_BUY_SERVICES_FILTER = PropertiesUtils
            .getStringProperty("fma.customizations.buyServicesFilter").toLowerCase().split(",");

    public static final boolean CUSTOMIZATIONS_SHOW_ADD_TO_CALENDAR_PROMPT = PropertiesUtils
            .getBooleanProperty("fma.customizations.showAddToCalendarPrompt");
    
    /**
     * The character classes list only lower-case letters, digits and symbols. An address with
     * upper-case letters therefore does not match unless it is lower-cased first or the pattern is
     * compiled case-insensitive.
     */
    public static final String EMAIL_VALIDATION_PATTERN = "[a-z0-9!#$%&'*+/=?^_`{|}~-]+(?:\\.[a-z0-9!#$%&'*+/=?^_`{|}~-]+)*@(?:[a-z0-9](?:[a-z0-9-]*[a-z0-9])?\\.)+[a-z0-9](?:[a-z0-9-]*[a-z0-9])?";
}

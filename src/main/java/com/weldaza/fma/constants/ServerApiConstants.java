/*
 * Collects the fixed server API strings: path templates for the JSON server, relative paths of the
 * SOAP services, SOAPAction values and JSON key texts. Each SOAPAction is built by appending a
 * slash and an operation name to SOAP_XMLNS_MINDBODY. All of them are compile-time constants that
 * the compiler copies into the classes using them, so a change here needs those classes rebuilt.
 */
package com.weldaza.fma.constants;

/**
 * Class used to store application wide server API constants.
 */
public class ServerApiConstants {
    /**
     * The %1$s specifier takes the first format argument, so String.format(CHECK_GYM_URI_TEMPLATE,
     * "42") gives "/api/check_gym/42". The other /api templates fill in the same way, each with
     * one argument.
     */
    public static final String CHECK_GYM_URI_TEMPLATE = "/api/check_gym/%1$s";

    public static final String GYM_URI_TEMPLATE = "/api/gym/%1$s";

    public static final String PROMOS_URI_TEMPLATE = "/api/promos/%1$s";

    public static final String ALL_GYM_URI_TEMPLATE = "/api/all_gym/%1$s";

    public static final String CHECK_USER_URI_TEMPLATE = "/api/check_user/%1$s";
    
    /**
     * The three /gcm paths carry no format specifier, so they are complete as written and take no
     * argument.
     */
    public static final String GCM_REGISTER_URI_TEMPLATE = "/gcm/registerDevice";
    
    public static final String GCM_UNREGISTER_URI_TEMPLATE = "/gcm/unRegisterDevice";
    
    public static final String GCM_READ_MESSAGE_URI_TEMPLATE = "/gcm/readMessage";

    /**
     * The namespace ends in the API version 0_5, which also begins every service path below, so a
     * version change has to touch both groups.
     */
    public static final String SOAP_XMLNS_MINDBODY = "http://clients.mindbodyonline.com/api/0_5";

    /**
     * Relative path only; it needs a base address in front of it to form a full endpoint.
     */
    public static final String CLASS_SERVICE_RELATIVE_URI = "/0_5/ClassService.asmx";

    public static final String CLIENT_SERVICE_RELATIVE_URI = "/0_5/ClientService.asmx";

    public static final String SITE_SERVICE_RELATIVE_URI = "/0_5/SiteService.asmx";

    public static final String STAFF_SERVICE_RELATIVE_URI = "/0_5/StaffService.asmx";

    public static final String DATA_SERVICE_RELATIVE_URI = "/0_5/DataService.asmx";

    public static final String APPOINTMENT_SERVICE_RELATIVE_URI = "/0_5/AppointmentService.asmx";

    public static final String SALE_SERVICE_RELATIVE_URI = "/0_5/SaleService.asmx";

    /**
     * The shared pattern: the namespace followed by "/AddOrUpdateClients", with no separator
     * beyond the slash written in the literal.
     */
    public static final String ADD_OR_UPDATE_CLIENT_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/AddOrUpdateClients";

    public static final String ADD_CLIENTS_TO_CLASSES_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/AddClientsToClasses";

    public static final String ADD_CLIENTS_TO_ENROLLMENTS_SOAP_ACTION = SOAP_XMLNS_MINDBODY
            + "/AddClientsToEnrollments";

    public static final String ADD_OR_UPDATE_APPOINTMENT_SOAP_ACTION = SOAP_XMLNS_MINDBODY
            + "/AddOrUpdateAppointments";
    
    public static final String CHECKOUT_SHOPPINGCART_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/CheckoutShoppingCart";

    public static final String GET_ACTIVE_SESSION_TIMES_SOAP_ACTION = SOAP_XMLNS_MINDBODY
            + "/GetActiveSessionTimes";

    public static final String GET_CLASS_VISITS_SOAP_ACTION = SOAP_XMLNS_MINDBODY
            + "/GetClassVisits";

    public static final String GET_CLASSES_SOAP_ACTION = SOAP_XMLNS_MINDBODY
            + "/GetClasses";

    public static final String GET_CLASS_SCHEDULES_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetClassSchedules";

    public static final String GET_LOCATIONS_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetLocations";

    public static final String GET_CLIENTS_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetClients";

    public static final String GET_CLIENT_SCHEDULE_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetClientSchedule";

    public static final String GET_CLIENT_SERVICES_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetClientServices";

    public static final String GET_SERVICES_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetServices";
    
    public static final String GET_BOOKABLE_ITEMS_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetBookableItems";

    public static final String GET_ACCEPTED_CARD_TYPE_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetAcceptedCardType";

    public static final String GET_PROGRAMS_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetPrograms";
    
    public static final String GET_STAFF_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetStaff";
    
    public static final String REMOVE_WAITLIST_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/RemoveFromWaitlist";

    public static final String GET_ENROLLMENTS_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetEnrollments";

    public static final String REMOVE_CLIENT_FROM_CLASSES_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/RemoveClientsFromClasses";

    public static final String SEND_NEW_PASSWORD_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/SendUserNewPassword";

    public static final String SELECT_DATA_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/SelectDataXml";

    public static final String VALIDATE_LOGIN_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/ValidateLogin";

    /**
     * The appended operation name is GetClientPurchases, not the shorter form the field name
     * suggests.
     */
    public static final String GET_PURCHASES_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetClientPurchases";

    public static final String UPDATE_CLIENT_VISITS_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/UpdateClientVisits";
    
    public static final String GET_CLIENT_ACCOUNT_BALANCES_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetClientAccountBalances";
    
    public static final String GET_REQUIRED_CLIENT_FIELDS_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetRequiredClientFields";
    
    public static final String GET_CLIENT_REFERRAL_TYPES_SOAP_ACTION = SOAP_XMLNS_MINDBODY + "/GetClientReferralTypes";

    /**
     * Bare key and value texts with no path or prefix; FORMAT_PARAM and FORMAT_JSON_VALUE give the
     * name and value of one pair, "format" and "json".
     */
    public static final String MESSAGE_JSON_FIELD = "message";

    public static final String RESULT_JSON_FIELD = "result";

    public static final String FORMAT_PARAM = "format";

    public static final String FORMAT_JSON_VALUE = "json";
}

/*
 * Builds the text of SOAP request envelopes, and of SQL queries sent over SOAP, for a remote
 * service that handles classes, appointments, enrollments, clients and sales, with one static
 * builder per operation. Each builder fills a map from brace-wrapped placeholder names to values,
 * then merges in the shared credential and location values through addPlaceholdersReplacements. It
 * passes that map and one of the constant templates to replacePlaceholder, which substitutes every
 * placeholder in a single pass. Optional XML fragments are filled before they go into the map,
 * because text inserted by replacePlaceholder is never scanned again. The nested Param classes
 * carry each call's inputs, and no state survives between calls except NullParam's cached
 * instance.
 */
package com.weldaza.fma.server.api.xml.helpers;

import android.util.Log;

import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.accounts.GymCredentials;
import com.weldaza.fma.constants.ApplicationConstants;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every builder is static and works only on a map it creates for that call, so values from one
 * request cannot carry over into the next.
 */
public class SoapMessageBuilder {
    /**
     * Log tag for the warnings replacePlaceholder writes when a template placeholder has no value
     * in the map.
     */
    private static final String TAG = SoapMessageBuilder.class.getSimpleName();

    /**
     * Values for the XMLDetail element. buildGetClassesSoapMessage chooses between Full and Basic
     * per call. Several templates embed Full by string concatenation when the class is loaded, so
     * those requests always ask for full detail.
     */
    public static final String XML_DETAIL_BASIC = "Basic";
    public static final String XML_DETAIL_FULL = "Full";
    public static final String XML_DETAIL_BARE = "Bare";

    /**
     * Request that books one new appointment. UpdateAction is fixed to AddNew, and SendEmail takes
     * its value from ApplicationConstants when the class loads.
     * buildAddOrUpdateAppointmentsSoapMessage fills it, including AppointmentNote, and formats
     * StartDateTime with both date and time rather than the date alone.
     */
    private static final String ADD_OR_UPDATE_APPOINTMENTS_SOAP_REQUEST_TEMPLATE = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<AddOrUpdateAppointments xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "\t\t<Request>\n" +
            "\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t<SourceName>{SourceName}</SourceName>\n" +
            "\t\t\t\t<Password>{SourcePassword}</Password>\n" +
            "\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t</SiteIDs>\n" +
            "\t\t\t</SourceCredentials>\n" +
            "\t\t\t<XMLDetail>" + XML_DETAIL_FULL + "</XMLDetail>\n" +
            "\t\t\t<UpdateAction>AddNew</UpdateAction>\n" +
            "\t\t\t<SendEmail>" + ApplicationConstants.CUSTOMIZATION_APPOINTMENT_SEND_EMAIL + "</SendEmail>" +
            "\t\t\t<Appointments>\n" +
            "\t\t\t\t<Appointment>\n" +
            "\t\t\t\t\t<StartDateTime>{StartDateTime}</StartDateTime>\n" +
            "\t\t\t\t\t<Location><ID>{LocationID}</ID></Location>\n" +
            "\t\t\t\t\t<Staff><ID>{StaffID}</ID></Staff>" +
            "\t\t\t\t\t<Client><ID>{ClientID}</ID></Client>\n" +
            "\t\t\t\t\t<SessionType><ID>{SessionTypeIDs}</ID></SessionType>\n" +
            "\t\t\t\t\t<Notes>{AppointmentNote}</Notes>\n" +
            "\t\t\t\t</Appointment>\n" +
            "\t\t\t</Appointments>\n" +
            "\t\t</Request>\n" +
            "\t\t</AddOrUpdateAppointments>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>\n";
    /**
     * Asks for active session times for the configured location and one session type.
     * buildGetActiveSessionTimesSoapMessage formats StartTime and EndTime with the date-and-time
     * pattern, so each bound keeps its clock time.
     */
    private static final String GET_ACTIVE_SESSION_TIMES_SOAP_REQUEST_TEMPLATE = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetActiveSessionTimes xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>" + XML_DETAIL_FULL + "</XMLDetail>\n" +
            "<LocationIDs><int>{LocationID}</int></LocationIDs>\n" +
            "<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n" +
            "<StartTime>{StartDateTime}</StartTime>\n" +
            "<EndTime>{EndDateTime}</EndTime>\n" +
            "</Request>\n" +
            "</GetActiveSessionTimes>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>\n";
    /**
     * Same shape as the session-times request, but for bookable items. StartDate and EndDate are
     * filled with the date-only pattern, so any time of day in the inputs is dropped before
     * sending.
     */
    private static final String GET_BOOKABLE_ITEMS_SOAP_REQUEST_TEMPLATE = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetBookableItems xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>" + XML_DETAIL_FULL + "</XMLDetail>\n" +
            "<LocationIDs><int>{LocationID}</int></LocationIDs>\n" +
            "<SessionTypeIDs><int>{SessionTypeIDs}</int></SessionTypeIDs>\n" +
            "<StartDate>{StartDateTime}</StartDate>\n" +
            "<EndDate>{EndDateTime}</EndDate>\n" +
            "</Request>\n" +
            "</GetBookableItems>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>\n";
    /**
     * The OptionalProgramIDS placeholder is read through the class name because an initializer
     * that refers by simple name to a static field declared further down does not compile. The
     * qualified read sees the right text only because that field is a compile-time constant, which
     * Java inlines. If that field were computed at run time, this template would be built with the
     * text null in its place.
     */
    private static final String GET_SERVICES_SOAP_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetServices xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<LocationID>{LocationID}</LocationID>\n" +
            "<SellOnline>true</SellOnline>\n" +
            "<XMLDetail>" + XML_DETAIL_FULL + "</XMLDetail>\n" +
            SoapMessageBuilder.OPTIONAL_PROGRAM_IDS_PLACEHOLDER + "</Request>\n" +
            "</GetServices>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * Wraps raw SQL text in a SelectDataXml request, with the SQL placed verbatim inside
     * SelectSql, so any SQL put here must already be valid as XML element text. Four builders
     * share this wrapper: the waitlist query, the services query, the liability query and the
     * session-types query.
     */
    private static final String GET_SERVICES_SQL_SOAP_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<SelectDataXml xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<SelectSql>{SQL}</SelectSql>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "</Request>\n" +
            "</SelectDataXml>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * GetClasses request that carries both source and user credentials. Three optional blocks sit
     * between UserCredentials and XMLDetail: class description ids, location ids and class id.
     * Each is replaced by a fully built fragment or by an empty string. XmlDetail and HideCancel
     * are chosen per call by buildGetClassesSoapMessage.
     */
    private static final String GET_CLASSES_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetClasses>\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            SoapMessageBuilder.OPTIONAL_CLASS_DESCRIPTIONS_ID_PLACEHOLDER +
            SoapMessageBuilder.OPTIONAL_LOCATION_IDS_PLACEHOLDER +
            SoapMessageBuilder.OPTIONAL_CLASS_ID_PLACEHOLDER +
            "<XMLDetail>{XmlDetail}</XMLDetail>\n" +
            "<StartDateTime>{StartDateTime}</StartDateTime>\n" +
            "<EndDateTime>{EndDateTime}</EndDateTime>\n" +
            "<HideCanceledClasses>{HideCancel}</HideCanceledClasses>\n" +
            "</Request>\n" +
            "</GetClasses>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * Fragments for the optional GetClasses filters. Each has an inner placeholder that must be
     * filled with String.replace before the fragment goes into the map, because replacePlaceholder
     * does not rescan inserted text. A fragment inserted unfilled would be sent with the brace
     * text still in it.
     */
    private static final String OPTIONAL_LOCATION_IDS_TEMPLATE =
            "<LocationIDs>\n" +
                    "<int>{LocationID}</int>\n" +
                    "</LocationIDs>\n";
    private static final String OPTIONAL_CLASS_DESCRIPTION_IDS_TEMPLATE =
            "<ClassDescriptionIDs>\n" +
                    "<int>{DescriptionID}</int>\n" +
                    "</ClassDescriptionIDs>\n";
    private static final String OPTIONAL_CLASS_IDS_TEMPLATE =
            "<ClassIDs>\n" +
                    "<int>{ClassID}</int>\n" +
                    "</ClassIDs>\n";
    /**
     * User credentials block that is spliced into the checkout request only when the order total
     * is zero. buildCheckoutShoppingCartSoapMessage fills it with its own replacePlaceholder pass
     * before inserting it, for the same no-rescan reason as the other fragments.
     */
    private static final String USER_CREDENTIALS_TEMPLATE =
            "\t\t\t\t<UserCredentials>\n" +
                    "\t\t\t\t\t<Username>{UserName}</Username>\n" +
                    "\t\t\t\t\t<Password>{UserPassword}</Password>\n" +
                    "\t\t\t\t\t<SiteIDs>\n" +
                    "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
                    "\t\t\t\t\t</SiteIDs>\n" +
                    "\t\t\t\t</UserCredentials>\n";
    /**
     * Asks GetClients to return the stored credit card field. It has no placeholders, so it can be
     * inserted as it stands whenever GetClientsParam requests the stored card.
     */
    private static final String CLIENT_STORED_CC_FIELD_TEMPLATE =
            "\t\t\t\t<Fields>\n" +
                    "\t\t\t\t\t<string>Clients.ClientCreditCard</string>\n" +
                    "\t\t\t\t</Fields>\n";

    /**
     * Basic-detail visit list for one class id. Only ClassID and the source credentials are
     * filled, by buildGetClassVisitsSoapMessage.
     */
    private static final String GET_CLASS_VISITS_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetClassVisits xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Basic</XMLDetail>\n" +
            "<ClassID>{ClassID}</ClassID>\n" +
            "</Request>\n" +
            "</GetClassVisits>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * GetClients request for one client id. The Clients.ClientCreditCard placeholder becomes
     * either the Fields block or nothing, as GetClientsParam decides.
     */
    private static final String GET_CLIENTS_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetClients xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SourceName>{SourceName}</SourceName>\n" +
            "\t\t\t\t\t<Password>{SourcePassword}</Password>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<ClientIDs><string>{ClientID}</string></ClientIDs>\n" +
            "" + SoapMessageBuilder.OPTIONAL_CLIENT_STORED_CC_HOLDER +
            "\t\t\t</Request>\n" +
            "\t\t</GetClients>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Account balances for one client. It has the same source credentials and ClientIDs shape as
     * GetClients, without the optional fields block.
     */
    private static final String GET_CLIENT_ACCOUNT_BALANCES_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetClientAccountBalances xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SourceName>{SourceName}</SourceName>\n" +
            "\t\t\t\t\t<Password>{SourcePassword}</Password>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<ClientIDs><string>{ClientID}</string></ClientIDs>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetClientAccountBalances>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Enrollments at the configured location between two days, where
     * buildGetEnrollmentsSoapMessage derives the end as the start plus one year. If the
     * credentials hold no location id, the int element comes out empty and a warning is logged.
     */
    private static final String GET_ENROLLMENTS_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<GetEnrollments xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SourceName>{SourceName}</SourceName>\n" +
            "\t\t\t\t\t<Password>{SourcePassword}</Password>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<LocationIDs><int>{LocationID}</int></LocationIDs>\n" +
            "\t\t\t\t<StartDate>{StartDateTime}</StartDate>\n" +
            "\t\t\t\t<EndDate>{EndDateTime}</EndDate>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</GetEnrollments>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Checks a username and password against the service. The login uses its own LoginUsername and
     * LoginPassword placeholders, separate from the UserName and UserPassword keys that the shared
     * credentials fill. Both sets can therefore sit in one map without overwriting each other.
     */
    private static final String VALIDATE_LOGIN_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<ValidateLogin xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<Username>{LoginUsername}</Username>\n" +
            "<Password>{LoginPassword}</Password>\n" +
            "</Request>\n" +
            "</ValidateLogin>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * Asks the service to send a new password to one address. UserEmail is the only value that
     * changes per call, and its builder XML-escapes it.
     */
    private static final String SEND_NEW_PASSWORD_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<SendUserNewPassword xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<UserEmail>{UserEmail}</UserEmail>\n" +
            "</Request>\n" +
            "</SendUserNewPassword>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * A second GetClasses shape, with Basic detail, no user credentials and one required class id.
     * buildGetClassSoapMessage uses it to fetch a single class within a day range.
     */
    private static final String GET_CLASS_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetClasses xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Basic</XMLDetail>\n" +
            "<ClassIDs><int>{ClassID}</int></ClassIDs>\n" +
            "<StartDateTime>{StartDateTime}</StartDateTime>\n" +
            "<EndDateTime>{EndDateTime}</EndDateTime>\n" +
            "</Request>\n" +
            "</GetClasses>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * Adds or updates one client. The Client placeholder receives a run of child elements built by
     * addOrUpdateClientParsedParams. UpdateAction is Update or AddNew depending on the client id.
     */
    private static final String ADD_OR_UPDATE_CLIENT_SOAP_REQUEST_TEMPLATE = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<AddOrUpdateClients xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<UpdateAction>{AddOrUpdateAction}</UpdateAction>\n" +
            "<Clients>\n" +
            "<Client>{Client}</Client>\n" +
            "</Clients>\n" +
            "</Request>\n" +
            "</AddOrUpdateClients>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";
    /**
     * Books one client into one or more classes without requiring payment. ClassIDs receives a run
     * of int elements. Waitlist is the Boolean's toString, so it reads true or false.
     */
    private static final String ADD_CLIENTS_TO_CLASSES_SOAP_REQUEST_TEMPLATE = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<AddClientsToClasses xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Basic</XMLDetail>\n" +
            "<ClientIDs>\n" +
            "<string>{ClientID}</string>\n" +
            "</ClientIDs>\n" +
            "<ClassIDs>\n" +
            "{ClassIDs}\n" +
            "</ClassIDs>\n" +
            "<RequirePayment>false</RequirePayment>\n" +
            "<Waitlist>{Waitlist}</Waitlist>\n" +
            "<SendEmail>true</SendEmail><Test>false</Test>\n" +
            "</Request>\n" +
            "</AddClientsToClasses>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * Enrolls one client into one class schedule, optionally on the waitlist. EnrollDateForward is
     * filled with a date-only value, and ClassScheduleID with the text of an Integer.
     */
    private static final String ADD_CLIENTS_TO_ENROLLMENTS_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "\t<soapenv:Header/>\n" +
            "\t<soapenv:Body>\n" +
            "\t\t<AddClientsToEnrollments>\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SourceName>{SourceName}</SourceName>\n" +
            "\t\t\t\t\t<Password>{SourcePassword}</Password>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<Waitlist>{Waitlist}</Waitlist>\n" +
            "\t\t\t\t<ClientIDs>\n" +
            "\t\t\t\t\t<string>{ClientID}</string>\n" +
            "\t\t\t\t</ClientIDs>\n" +
            "\t\t\t\t<ClassScheduleIDs>\n" +
            "\t\t\t\t\t<int>{ClassScheduleID}</int>\n" +
            "\t\t\t\t</ClassScheduleIDs>\n" +
            "\t\t\t\t<SendEmail>true</SendEmail>" +
            "\t\t\t\t<EnrollDateForward>{EnrollDateForward}</EnrollDateForward>" +
            "\t\t\t</Request>\n" +
            "\t\t</AddClientsToEnrollments>\n" +
            "\t</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Sets Execute to cancel on a single visit, sending both credential sets. Its builder turns
     * the Long visit id into text.
     */
    private static final String UPDATE_CLIENT_VISITS_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<UpdateClientVisits>\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            "<XMLDetail>Basic</XMLDetail>\n" +
            "<Visits>\n" +
            "<Visit>\n" +
            "<ID>{VisitID}</ID>\n" +
            "<Execute>cancel</Execute>\n" +
            "</Visit>\n" +
            "</Visits>\n" +
            "</Request>\n" +
            "</UpdateClientVisits>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Removes one client from one class. LateCancel is the text form of the Boolean in
     * RemoveClientFromClassParam.
     */
    private static final String REMOVE_CLIENT_FROM_CLASS_SOAP_REQUEST_TEMPLATE = "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<RemoveClientsFromClasses xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<ClientIDs>\n" +
            "<string>{ClientID}</string>\n" +
            "</ClientIDs>\n" +
            "<ClassIDs>\n" +
            "<int>{ClassID}</int>\n" +
            "</ClassIDs>\n" +
            "<SendEmail>true</SendEmail>\n" +
            "<LateCancel>{LateCancel}</LateCancel>\n" +
            "<Test>false</Test>\n" +
            "</Request>\n" +
            "</RemoveClientsFromClasses>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";

    /**
     * Purchases of one client between two days, sent with user credentials as well as source
     * credentials.
     */
    private static final String GET_PURCHASES_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetClientPurchases xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<StartDate>{StartDateTime}</StartDate>\n" +
            "<EndDate>{EndDateTime}</EndDate>\n" +
            "<ClientID>{ClientID}</ClientID>\n" +
            "</Request>\n" +
            "</GetClientPurchases>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Class schedules for one schedule id between two days, sent with both credential sets.
     */
    private static final String GET_CLASS_SCHEDULE_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetClassSchedules xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<StartDate>{StartDateTime}</StartDate>\n" +
            "<EndDate>{EndDateTime}</EndDate>\n" +
            "<ClassScheduleIDs><int>{ClassScheduleID}</int></ClassScheduleIDs>\n" +
            "</Request>\n" +
            "</GetClassSchedules>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * Schedule of one client at the configured location between two days, used by
     * buildGetVisitsSoapMessage. LocationID here is a bare placeholder rather than the optional
     * block, so a null location leaves an empty int element.
     */
    private static final String GET_CLIENT_SCHEDULE_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetClientSchedule xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<StartDate>{StartDateTime}</StartDate>\n" +
            "<EndDate>{EndDateTime}</EndDate>\n" +
            "<ClientID>{ClientID}</ClientID>\n" +
            "<LocationIDs><int>{LocationID}</int></LocationIDs>\n" +
            "</Request>\n" +
            "</GetClientSchedule>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * Needs only the two credential sets, so addPlaceholdersReplacements alone fills every
     * placeholder in it.
     */
    private static final String GET_LOCATIONS_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetLocations xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "</Request>\n" +
            "</GetLocations>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * Program list, where OnlineOnly is filled with the literal true or false.
     */
    private static final String GET_PROGRAMS_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetPrograms xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<OnlineOnly>{OnlineOnly}</OnlineOnly>\n" +
            "</Request>\n" +
            "</GetPrograms>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * Staff list. It always asks for both appointment and class instructors, and only the start
     * day varies per call.
     */
    private static final String GET_STAFF_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetStaff xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<Filters><StaffFilter>AppointmentInstructor</StaffFilter><StaffFilter>ClassInstructor</StaffFilter></Filters>\n" +
            "<StartDateTime>{StartDateTime}</StartDateTime>\n" +
            "</Request>\n" +
            "</GetStaff>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";

    /**
     * Date-only pattern used by most builders; it is public so other classes can format dates the
     * same way. SimpleDateFormat uses the device's default time zone, so the day written is the
     * day in that zone.
     */
    public static final String SOAP_REQUEST_DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Date-and-time pattern for appointment and session-time requests. The quoted T is a literal,
     * so 14:05 on some day prints as that day, then T14:05:00.
     */
    private static final String SOAP_REQUEST_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";
    /**
     * Placeholder keys must match the template text exactly, braces included, because
     * replacePlaceholder looks up the matched text in the map as it stands. A key that a template
     * lacks is ignored, while a template placeholder with no key is deleted and logged.
     */
    private static final String LOCATION_ID_PLACEHOLDER = "{LocationID}";
    private static final String STAFF_ID_PLACEHOLDER = "{StaffID}";
    private static final String SESSION_TYPE_ID_PLACEHOLDER = "{SessionTypeIDs}";
    private static final String START_DATETIME_PLACEHOLDER = "{StartDateTime}";
    private static final String END_DATETIME_PLACEHOLDER = "{EndDateTime}";
    private static final String SQL_PLACEHOLDER = "{SQL}";
    private static final String ONLINE_ONLY_PLACEHOLDER = "{OnlineOnly}";
    private static final String LOGIN_USER_NAME_PLACEHOLDER = "{LoginUsername}";
    private static final String LOGIN_PASSWORD_PLACEHOLDER = "{LoginPassword}";
    private static final String USER_EMAIL_PLACEHOLDER = "{UserEmail}";
    private static final String PASSWORD_PLACEHOLDER = "{SourcePassword}";
    private static final String SITE_ID_PLACEHOLDER = "{SiteID}";
    /**
     * This key looks like a field name but is a placeholder in the GetClients template. It is
     * replaced by the stored card Fields block or by an empty string.
     */
    private static final String OPTIONAL_CLIENT_STORED_CC_HOLDER = "{Clients.ClientCreditCard}";
    private static final String SOURCE_NAME_PLACEHOLDER = "{SourceName}";
    private static final String USER_NAME_PLACEHOLDER = "{UserName}";
    private static final String USER_PASSWORD_PLACEHOLDER = "{UserPassword}";
    private static final String CLASS_SCHEDULE_ID_PLACEHOLDER = "{ClassScheduleID}";
    private static final String CLASS_DESCRIPTION_ID_PLACEHOLDER = "{DescriptionID}";
    private static final String CLASS_ID_PLACEHOLDER = "{ClassID}";
    private static final String VISIT_ID_PLACEHOLDER = "{VisitID}";
    private static final String CLASS_IDS_PLACEHOLDER = "{ClassIDs}";
    private static final String LATE_CANCEL_PLACEHOLDER = "{LateCancel}";
    private static final String CLASS_IS_WAITLIST_PLACEHOLDER = "{Waitlist}";
    private static final String CLIENT_ID_PLACEHOLDER = "{ClientID}";
    private static final String SERVICE_ID_PLACEHOLDER = "{ServiceID}";
    /**
     * OptionalProgramIDS in GetServices is replaced by the fragment below. The fragment's inner
     * ProgramIDs key is first filled with int elements by buildGetServicesSoapMessage.
     * GetClientServices uses ProgramIDs directly, with no wrapper fragment.
     */
    private static final String OPTIONAL_PROGRAM_IDS_PLACEHOLDER = "{OptionalProgramIDS}";
    private static final String PROGRAM_IDS_PLACEHOLDER = "{ProgramIDs}";
    private static final String OPTIONAL_PROGRAM_IDS_TEMPLATE = "<ProgramIDs>{ProgramIDs}</ProgramIDs>\n";
    /**
     * GetClasses reads these three optional keys during class loading through a forward reference.
     * They must stay compile-time constants for that reference to see their text.
     */
    private static final String OPTIONAL_LOCATION_IDS_PLACEHOLDER = "{OptionalLocationIDs}";
    private static final String OPTIONAL_CLASS_DESCRIPTIONS_ID_PLACEHOLDER = "{OptionalClassDescriptionsIDs}";
    private static final String OPTIONAL_CLASS_ID_PLACEHOLDER = "{OptionalClassID}";
    /**
     * The XmlDetail and HideCancel keys are filled only by buildGetClassesSoapMessage. HideCancel
     * comes from ApplicationConstants, and XmlDetail depends on whether a class description id is
     * known.
     */
    private static final String XML_DETAIL_PLACEHOLDER = "{XmlDetail}";
    private static final String HIDE_CANCELLED_CLASSES_HOLDER = "{HideCancel}";
    private static final String ENROLL_DATE_FORWARD_PLACEHOLDER = "{EnrollDateForward}";
    private static final String CLIENT_PLACEHOLDER = "{Client}";
    private static final String ADD_OR_UPDATE_ACTION_PLACEHOLDER = "{AddOrUpdateAction}";
    private static final String WAITLIST_ID_PLACEHOLDER = "{WaitlistEntryID}";
    /**
     * Removes one waitlist entry, sending both credential sets. The entry id string is inserted as
     * given, and a null id leaves the int element empty.
     */
    private static final String REMOVE_WAITLIST_SOAP_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<RemoveFromWaitlist xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            "<WaitlistEntryIDs><int>{WaitlistEntryID}</int></WaitlistEntryIDs>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "</Request>\n" +
            "</RemoveFromWaitlist>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";
    /**
     * Services a client holds in the listed programs between two days. ProgramIDs receives bare
     * int elements because the template already supplies the enclosing ProgramIDs element.
     */
    private static final String GET_CLIENT_SERVICES_SOAP_REQUEST_TEMPLATE = "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<soapenv:Header/>\n" +
            "<soapenv:Body>\n" +
            "<GetClientServices xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<UserCredentials>\n" +
            "<Username>{UserName}</Username>\n" +
            "<Password>{UserPassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</UserCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "<StartDate>{StartDateTime}</StartDate>\n" +
            "<EndDate>{EndDateTime}</EndDate>\n" +
            "<ClientID>{ClientID}</ClientID>\n" +
            "<ProgramIDs>{ProgramIDs}</ProgramIDs>\n" +
            "</Request>\n" +
            "</GetClientServices>\n" +
            "</soapenv:Body>\n" +
            "</soapenv:Envelope>";
    /**
     * Checkout request with three pieces spliced in whole: an optional UserCredentials block, one
     * CartItem per service, and the payment entries. The envelope declares the xsi namespace
     * because cart items and payment entries use xsi:type. Those forward references go through the
     * class name, so their keys must remain constants.
     */
    private static final String CHECKOUT_SHOPPING_CART_SOAP_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "\t<soap:Body>\n" +
            "\t\t<CheckoutShoppingCart xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "\t\t\t<Request>\n" +
            "\t\t\t\t<SourceCredentials>\n" +
            "\t\t\t\t\t<SourceName>{SourceName}</SourceName>\n" +
            "\t\t\t\t\t<Password>{SourcePassword}</Password>\n" +
            "\t\t\t\t\t<SiteIDs>\n" +
            "\t\t\t\t\t\t<int>{SiteID}</int>\n" +
            "\t\t\t\t\t</SiteIDs>\n" +
            "\t\t\t\t</SourceCredentials>\n" +
            "" + SoapMessageBuilder.OPTIONAL_USER_CREDENTIALS_PLACEHOLDER +
            "\t\t\t\t<XMLDetail>Full</XMLDetail>\n" +
            "\t\t\t\t<ClientID>{ClientID}</ClientID>\n" +
            "\t\t\t\t<Test>false</Test>\n" +
            "\t\t\t\t<SendEmail>true</SendEmail>\n" +
            "\t\t\t\t<CartItems>\n" +
            "" + SoapMessageBuilder.CART_ITEM_PLACEHOLDER +
            "\t\t\t\t</CartItems>\n" +
            "\t\t\t\t<Payments>\n" +
            "" + SoapMessageBuilder.PAYMENT_OPTIONS_PLACEHOLDER +
            "\t\t\t\t</Payments>\n" +
            "\t\t\t</Request>\n" +
            "\t\t</CheckoutShoppingCart>\n" +
            "\t</soap:Body>\n" +
            "</soap:Envelope>\n";
    /**
     * First of three lookups that take no per-call values and need only source credentials:
     * referral types here, then required client fields and accepted card types.
     */
    private static final String CLIENT_REFERRAL_TYPES_SOAP_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetClientReferralTypes xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "</Request>\n" +
            "</GetClientReferralTypes>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";
    private static final String REQUIRED_CLIENT_FIELDS_SOAP_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetRequiredClientFields xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "</Request>\n" +
            "</GetRequiredClientFields>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";
    private static final String ACCEPTED_CARD_TYPE_SOAP_REQUEST_TEMPLATE = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" +
            "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">\n" +
            "<soap:Body>\n" +
            "<GetAcceptedCardType xmlns=\"http://clients.mindbodyonline.com/api/0_5\">\n" +
            "<Request>\n" +
            "<SourceCredentials>\n" +
            "<SourceName>{SourceName}</SourceName>\n" +
            "<Password>{SourcePassword}</Password>\n" +
            "<SiteIDs>\n" +
            "<int>{SiteID}</int>\n" +
            "</SiteIDs>\n" +
            "</SourceCredentials>\n" +
            "<XMLDetail>Full</XMLDetail>\n" +
            "</Request>\n" +
            "</GetAcceptedCardType>\n" +
            "</soap:Body>\n" +
            "</soap:Envelope>";
    /**
     * Payment entries are told apart by xsi:type. Each is filled with chained String.replace calls
     * before insertion, and its Amount is formatted with two decimals in the US locale.
     */
    private static final String PAYMENT_INFO_SUPPLIED_CC = "<PaymentInfo xsi:type=\"CreditCardInfo\">\n" +
            "\t<CreditCardNumber>{CreditCardNumber}</CreditCardNumber>\n" +
            "\t<Amount>{Amount}</Amount>\n" +
            "\t<BillingAddress>{BillingAddress}</BillingAddress>\n" +
            "\t<BillingCity>{BillingCity}</BillingCity>\n" +
            "\t<BillingState>{BillingState}</BillingState>\n" +
            "\t<BillingPostalCode>{BillingPostalCode}</BillingPostalCode>\n" +
            "\t<ExpYear>{ExpYear}</ExpYear>\n" +
            "\t<ExpMonth>{ExpMonth}</ExpMonth>\n" +
            "\t<BillingName>{BillingName}</BillingName>\n" +
            "</PaymentInfo>\n";
    private static final String PAYMENT_INFO_STORED_CC = "<PaymentInfo xsi:type=\"StoredCardInfo\">\n" +
            "\t<LastFour>{LastFour}</LastFour>\n" +
            "\t<Amount>{Amount}</Amount>\n" +
            "</PaymentInfo>\n";
    private static final String PAYMENT_INFO_ACCOUNT_BALANCE = "<PaymentInfo xsi:type=\"DebitAccountInfo\">\n" +
            "\t<Amount>{Amount}</Amount>\n" +
            "</PaymentInfo>\n";
    /**
     * Complimentary payment with a fixed amount of 0 and no placeholders. It is used only when the
     * order total parses to exactly zero.
     */
    private static final String PAYMENT_INFO_COMP = "<PaymentInfo xsi:type=\"CompInfo\">\t<Amount>0</Amount></PaymentInfo>";
    private static final String AMOUNT_PLACEHOLDER = "{Amount}";
    private static final String LAST_FOUR_CREDIT_CARD_PLACEHOLDER = "{LastFour}";
    private static final String CREDIT_CARD_NUMBER_PLACEHOLDER = "{CreditCardNumber}";
    private static final String PAYMENT_OPTIONS_PLACEHOLDER = "{PaymentOption}";
    private static final String EXP_MONTH_PLACEHOLDER = "{ExpMonth}";
    private static final String EXP_YEAR_PLACEHOLDER = "{ExpYear}";
    /**
     * One cart line with quantity fixed at 1. A service that appears twice in the list becomes two
     * separate lines rather than one line with quantity 2.
     */
    private static final String CART_ITEM_TEMPLATE = "<CartItem>\n" +
            "\t<Quantity>1</Quantity>\n" +
            "\t<Item xsi:type=\"Service\">\n" +
            "\t\t<ID>{ServiceID}</ID>\n" +
            "\t</Item>\n" +
            "</CartItem>\n";
    private static final String BILLING_ADDRESS_PLACEHOLDER = "{BillingAddress}";
    private static final String BILLING_CITY_PLACEHOLDER = "{BillingCity}";
    private static final String BILLING_STATE_PLACEHOLDER = "{BillingState}";
    private static final String BILLING_POSTAL_CODE_PLACEHOLDER = "{BillingPostalCode}";
    private static final String BILLING_NAME_PLACEHOLDER = "{BillingName}";
    private static final String CART_ITEM_PLACEHOLDER = "{CartItem}";
    private static final String OPTIONAL_USER_CREDENTIALS_PLACEHOLDER = "{UserCredentials}";
    /**
     * Session-type query whose single %s takes either the wsDisable filter or nothing. The
     * marker's leading and trailing spaces keep the SQL valid both ways: "= 0  AND ttg.wsDisable =
     * 0  AND tvt.Locked" with the filter, and "= 0  AND tvt.Locked" without it.
     */
    private static final String GET_SESSION_TYPES_SQL = "SELECT ttg.TypeGroupID ProgramID, ttg.TypeGroup ProgramName, tvt.TypeID ID, tvt.TypeName Name, tvt.DefaultTimeLength, tvt.VTDescription FROM tblTypeGroup ttg, tblVisitTypes tvt WHERE ttg.TypeGroupID = tvt.Typegroup AND ttg.Active = 1 AND ttg.wsAppointment = 1 AND tvt.Active = 1 AND tvt.[Delete] = 0 %s AND tvt.Locked = 0 AND tvt.ShowInConsMode = 1 ORDER BY ttg.TypeGroup, tvt.SortOrder, tvt.TypeName";
    private static final String WS_DISABLED_ADD_MARKER = " AND ttg.wsDisable = 0 ";
    /**
     * Reads one row holding the general showLiability option and a liability text. The two tables
     * are listed with no join condition, so TOP 1 picks a single row from their cross product.
     */
    private static final String GET_LIABILITY_INFO_SQL = "SELECT TOP 1 o.showLiability, l.liability from tblGenOpts o, tblLiability l";
    /**
     * Services query with three %s slots, filled in order: the location id in the join, an
     * optional TypeGroupID filter, and an optional wsDisable filter. The third slot sits directly
     * before ORDER BY with no space between, so any text put there must end with a space. Each Tax
     * column is the location's rate when the product enables that tax, and 0 otherwise.
     */
    private static final String GET_SERVICES_SQL = "SELECT TypeGroupID, t.TypeGroup, ProductID, ProductID AS ID, CategoryID, Description AS Name, Count, UnitPrice AS Price, OnlinePrice, CASE p.EnableTax1 WHEN 1 THEN l.Tax1 ELSE 0 END AS Tax1, CASE p.EnableTax2 WHEN 1 THEN l.Tax2 ELSE 0 END AS Tax2, CASE p.EnableTax3 WHEN 1 THEN l.Tax3 ELSE 0 END AS Tax3, CASE p.EnableTax4 WHEN 1 THEN l.Tax4 ELSE 0 END AS Tax4, CASE p.EnableTax5 WHEN 1 THEN l.Tax5 ELSE 0 END AS Tax5 FROM tblTypegroup t inner join products p on t.TypeGroupID = p.TypeGroup INNER JOIN Location l ON l.LocationID = %s WHERE t.Active = 1 AND p.[Delete] = 0 AND p.Discontinued = 0 AND p.wsShow = 1 AND OnlinePrice > 0 %s %sORDER BY TypeGroupID, Description";

    /**
     * Builds GetClasses for a day range. A known class description narrows the query to that
     * description and asks for Basic detail; without one, Full detail is requested. A class id
     * adds its own filter independently. Example: description 42 with a null class id gives
     * XMLDetail Basic, a ClassDescriptionIDs block holding int 42, and an empty OptionalClassID.
     */
    public static String buildGetClassesSoapMessage(GymCredentials gymCredentials, GetClassesParam params) {
        Map<String, String> placeholdersMap = new HashMap<String, String>();
        String hideCancel = Boolean.toString(ApplicationConstants.CUSTOMIZATION_HIDE_CANCELLED_CLASSES);
        String xmlDetail;
        String classIDs;
        String optionalClassDescriptionsIDs;

        // A fresh formatter per call means no SimpleDateFormat instance is shared between threads.
        // Only the day of each bound is sent, so any time of day is dropped.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);

        placeholdersMap.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getStartDateTime()));
        placeholdersMap.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getEndDateTime()));

        Integer classDescriptionId = params.getClassDescriptionId();
        Integer classID = params.getClassID();

        if (classDescriptionId == null) {
            // Retrieve full xml details if specific Class Description (classDetailId) is not known otherwise it is enough to retrieve basic details
            xmlDetail = XML_DETAIL_FULL;
            optionalClassDescriptionsIDs = "";
        } else {
            xmlDetail = XML_DETAIL_BASIC;
            // Filled with String.replace before insertion, because replacePlaceholder will not
            // look inside this fragment once it is in place.
            optionalClassDescriptionsIDs = OPTIONAL_CLASS_DESCRIPTION_IDS_TEMPLATE.replace(CLASS_DESCRIPTION_ID_PLACEHOLDER, classDescriptionId.toString());
        }

        // Empty text rather than a missing key. A missing key would also remove the placeholder,
        // but it would log a warning on every call.
        classIDs = "";
        if(classID != null){
            classIDs = OPTIONAL_CLASS_IDS_TEMPLATE.replace(CLASS_ID_PLACEHOLDER, classID.toString());
        }

        placeholdersMap.put(XML_DETAIL_PLACEHOLDER, xmlDetail);
        placeholdersMap.put(OPTIONAL_CLASS_DESCRIPTIONS_ID_PLACEHOLDER, optionalClassDescriptionsIDs);
        placeholdersMap.put(OPTIONAL_CLASS_ID_PLACEHOLDER, classIDs);
        placeholdersMap.put(HIDE_CANCELLED_CLASSES_HOLDER, hideCancel);
        // Adds the source and user credentials, the site id, and the optional LocationIDs block
        // built from the credentials' location id. None of these keys was set above, so the order
        // of these puts does not matter.
        addPlaceholdersReplacements(placeholdersMap, gymCredentials);

        return replacePlaceholder(GET_CLASSES_SOAP_REQUEST_TEMPLATE, placeholdersMap);
    }

    public static String buildGetLocationsSoapMessage(GymCredentials gymCredentials) {
        Map<String, String> placeholdersMap = new HashMap<String, String>();
        addPlaceholdersReplacements(placeholdersMap, gymCredentials);

        return replacePlaceholder(GET_LOCATIONS_SOAP_REQUEST_TEMPLATE, placeholdersMap);
    }

    /**
     * Only OnlineOnly varies per call; every other placeholder comes from the credentials.
     */
    public static String buildGetProgramsSoapMessage(GymCredentials gymCredentials, GetProgramsParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(ONLINE_ONLY_PLACEHOLDER, params.isOnlineOnly() ? "true" : "false");
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_PROGRAMS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Only the day of the start date is sent. The staff filters are fixed in the template.
     */
    public static String buildGetStaffSoapMessage(GymCredentials gymCredentials, GetStaffParam params) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getStartDate()));
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_STAFF_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Builds a SelectDataXml request whose SQL lists one client's waitlist entries for classes
     * from today onward. It joins each entry to its class schedule, description, trainer, class
     * and location. The client is matched on RSSID, not ClientID. A null clientID is concatenated
     * as the text null, so the query then compares RSSID with the string 'null'.
     */
    public static String buildGetWaitlistEntriesSQL(GymCredentials gymCredentials, String clientID) {
        // Position counts waitlist rows for the same class on the same day whose request time is
        // not later than this row's and which are unconfirmed and not tied to a visit, the row
        // itself included when it meets those conditions. Example: open requests at 9:00, 9:05 and
        // 9:10 get positions 1, 2 and 3. CONVERT style 126 renders dates as ISO 8601 text. The
        // start and end date-times are the class date plus the time cast to TIME(0).
        String SQL = "SELECT tWL.ID, " +
                "(SELECT COUNT(*)  FROM tblWaitList tWL2 WHERE tWL2.ClassID = tWL.ClassID " +
                "AND DATEDIFF(day, tWL2.ClassDate, tWL.ClassDate) = 0 " +
                "AND DATEDIFF(second, tWL2.RequestDateTime, tWL.RequestDateTime) >= 0 " +
                "AND tWL2.Confirmed = 0  AND tWL2.VisitRefNo IS NULL) Position, " +
                "tCS.ClassInstanceID ClassID, CLI.ClientID, " +
                " CLI.RSSID, CLI.FirstName, CLI.LastName, " +
                "tCS.ClassID ClassScheduleID, " +
                "tCD.ClassDescriptionID, " +
                "tCD.ClassName, " +
                "tCD.ClassDescription, " +
                "tCD.VisitTypeID SessionTypeID, " +
                "CONVERT(VARCHAR, tCS.ClassDate, 126) ClassDate, " +
                " CONVERT(VARCHAR, tCS.StartTime, 126) StartTime, " +
                " CONVERT(VARCHAR, tCS.EndTime, 126) EndTime, " +
                " CONVERT(VARCHAR, tCS.ClassDate + CONVERT(TIME(0), tCS.StartTime), 126) StartDateTime, " +
                "CONVERT(VARCHAR, tCS.ClassDate + CONVERT(TIME(0), tCS.EndTime), 126) EndDateTime, " +
                " TRA.TrainerID, TRA.TrFirstName, TRA.TrLastName, TRA.Bio, " +
                "tWL.EnrollmentDateForward, " +
                " CONVERT(VARCHAR, tWL.RequestDateTime, 126) RequestDateTime, " +
                "tWL.Web, " +
                "LOC.LocationID,  LOC.LocationName " +
                " FROM tblWaitList tWL, tblClassSch tCS,  " +
                "tblClassDescriptions tCD, " +
                "CLIENTS CLI,  TRAINERS TRA, " +
                " tblClasses tC,  Location LOC  " +
                "WHERE tWL.ClassID = tCS.ClassID " +
                "AND tWL.ClassDate = tCS.ClassDate " +
                "AND tCS.DescriptionID = tCD.ClassDescriptionID " +
                "AND tWL.ClientID = CLI.ClientID  AND tCS.TrainerID = TRA.TrainerID " +
                // single quotes are doubled so the id cannot end the SQL string literal
                " AND CLI.RSSID = '" + (clientID == null ? null : clientID.replace("'", "''")) + "' " +
                " AND DATEDIFF(day, GETDATE(), tCS.ClassDate) >= 0 AND tWL.ClassID = tC.ClassID " +
                " AND tC.LocationID = LOC.LocationID";
        // The finished SQL is a map value, so replacePlaceholder inserts it without scanning it,
        // and any braces it contains stay literal.
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(SQL_PLACEHOLDER, SQL);
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(GET_SERVICES_SQL_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * The only per-call value is the entry id. If it is null, replacePlaceholder removes the
     * placeholder and logs a warning.
     */
    public static String buildRemoveWaitlistSoapMessage(GymCredentials gymCredentials, String waitlistEntryID) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(WAITLIST_ID_PLACEHOLDER, waitlistEntryID);
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(REMOVE_WAITLIST_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * When the param was built from a single date, both bounds are the same day, so the request
     * covers purchases on that one day.
     */
    public static String buildGetPurchasesSoapMessage(GymCredentials gymCredentials, GetPurchasesParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getFromDate()));
        placeholderValues.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getToDate()));
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, params.getClientID());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(GET_PURCHASES_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * getClassScheduleID() must be non-null, since toString is called on it directly.
     */
    public static String buildGetClassScheduleSoapMessage(GymCredentials gymCredentials, GetClassScheduleParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getFromDate()));
        placeholderValues.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getToDate()));
        placeholderValues.put(CLASS_SCHEDULE_ID_PLACEHOLDER, params.getClassScheduleID().toString());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(GET_CLASS_SCHEDULE_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Sends the client-schedule request. The location comes from the credentials, not from the
     * param.
     */
    public static String buildGetVisitsSoapMessage(GymCredentials gymCredentials, GetVisitsParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getFromDate()));
        placeholderValues.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getToDate()));
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, params.getClientID());
        // This fills the bare LocationID placeholder. If the credentials hold no location id, the
        // value is null and the element is left empty with a warning.
        placeholderValues.put(LOCATION_ID_PLACEHOLDER, gymCredentials.getLocationid());

        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(GET_CLIENT_SCHEDULE_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Sends each online program's id as a bare int element. Example: programs with ids 2 and 5
     * give "<int>2</int><int>5</int>". An empty list gives an empty ProgramIDs element, while a
     * null list fails in the for-each loop, so callers must pass a list.
     */
    public static String buildGetClientServicesSoapMessage(GymCredentials gymCredentials, GetClientServicesParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getFromDate()));
        placeholderValues.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getToDate()));
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, params.getClientID());
        StringBuilder programsStringBuilder = new StringBuilder();
        for (Program program : params.getOnlinePrograms()) {
            programsStringBuilder.append("<int>").append(program.getId()).append("</int>");
        }
        placeholderValues.put(PROGRAM_IDS_PLACEHOLDER, programsStringBuilder.toString());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_CLIENT_SERVICES_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Only the client id varies per call. A null id leaves ClientIDs with an empty string element
     * and logs a warning.
     */
    public static String buildGetClientAccountBalancesSoapMessage(GymCredentials gymCredentials, GetClientAccountBalancesParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, params.getClientID());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_CLIENT_ACCOUNT_BALANCES_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * The stored card field is requested only when the param asks for it; otherwise its
     * placeholder becomes empty text, so no Fields element is sent.
     */
    public static String buildGetClientsSoapMessage(GymCredentials credentials, GetClientsParam param) {

        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, param.getClientID());
        String retrieveCC = param.isRetrieveStoredCC() ? CLIENT_STORED_CC_FIELD_TEMPLATE : "";
        placeholderValues.put(OPTIONAL_CLIENT_STORED_CC_HOLDER, retrieveCC);
        addPlaceholdersReplacements(placeholderValues, credentials);

        return replacePlaceholder(GET_CLIENTS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Two overloads fill different keys. The credentials set the source and user keys, and the
     * login param sets LoginUsername and LoginPassword, both XML-escaped. No key is shared, so the
     * call order does not matter.
     */
    public static String buildValidateLoginSoapMessage(GymCredentials gymCredentials, ValidateLoginParam validateLoginParam) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        addPlaceholdersReplacements(placeholderValues, validateLoginParam);
        return replacePlaceholder(VALIDATE_LOGIN_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    public static String buildSendNewPasswordSoapMessage(GymCredentials gymCredentials, String userEmailParam) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        // A null email gives an empty UserEmail element, because a null value counts as missing in
        // replacePlaceholder.
        placeholderValues.put(USER_EMAIL_PLACEHOLDER, escapeXml(userEmailParam));
        return replacePlaceholder(SEND_NEW_PASSWORD_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * classId must be non-null, because toString is called on it directly.
     */
    public static String buildGetClassVisitsSoapMessage(GymCredentials gymCredentials, Integer classId) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(CLASS_ID_PLACEHOLDER, classId.toString());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(GET_CLASS_VISITS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * The end of the range is derived, not passed in: a Calendar in the default time zone is set
     * to the start and moved forward one year. Example: a start on the 10th of a month gives an
     * end on the 10th of that month a year later. Calendar.add clamps the day of month, so a
     * leap-day start ends on the 28th of the next February.
     */
    public static String buildGetEnrollmentsSoapMessage(GymCredentials gymCredentials, GetEnrollmentsParam params) {

        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(params.fromDate);
        calendar.add(Calendar.YEAR, 1);
        Date toDate = calendar.getTime();
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getFromDate()));
        placeholderValues.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(toDate));
        placeholderValues.put(LOCATION_ID_PLACEHOLDER, gymCredentials.getLocationid());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_ENROLLMENTS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    public static String buildGetClassSoapMessage(GymCredentials gymCredentials, GetClassParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getFromDate()));
        placeholderValues.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getToDate()));
        // getClassId() must be non-null, because toString is called on it directly.
        placeholderValues.put(CLASS_ID_PLACEHOLDER, params.getClassId().toString());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_CLASS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * UpdateAction is decided before the client elements are built. A client id that parses to a
     * number above zero means Update, and anything else means AddNew. Example: id "17" gives
     * Update, while "0" or a null client gives AddNew. When present, the id must be numeric, since
     * Integer.parseInt throws NumberFormatException on text such as "" or "abc".
     */
    public static String buildAddOrUpdateClientSoapMessage(GymCredentials gymCredentials, AddOrUpdateClientParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        String clientID = (params.getClient() == null ? null : params.getClient().getId());
        placeholderValues.put(ADD_OR_UPDATE_ACTION_PLACEHOLDER, clientID != null && Integer.parseInt(clientID) > 0 ? "Update" : "AddNew");
        // addOrUpdateClientParsedParams removes entries from the param's required-fields map, so
        // this call changes the caller's map. A second build from the same param would send fewer
        // fields.
        placeholderValues.put(CLIENT_PLACEHOLDER, addOrUpdateClientParsedParams(params));
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(ADD_OR_UPDATE_CLIENT_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Turns the requested values into child elements of Client, leaving out each value equal to
     * what the stored client already holds, so the request carries the ID plus only the changed
     * fields. Removals happen in the param's own map, which must therefore be mutable. Example: if
     * FirstName matches the stored first name and MobilePhone differs, the result is the ID
     * element followed only by a MobilePhone element.
     */
    private static String addOrUpdateClientParsedParams(AddOrUpdateClientParam params) {
        Client client = params.getClient();

        StringBuilder clientString = new StringBuilder();

        if (client != null) {
            // The ID is written first and its key removed, so it is never emitted twice. When a
            // client is given, client.getId() must be non-null, because length() is called on it.
            if (client.getId().length() > 0) {
                clientString.append(String.format("<ID>%s</ID>\n", escapeXml(client.getId())));
                params.getRequiredFields().remove("ID");
            }

            // Gender is compared without regard to case, so a stored "Female" and a requested
            // "female" count as unchanged. A missing requested value stays null and never matches.
            if (client.getGender() != null) {
                String gender = client.getGender().toLowerCase();
                String newGender = params.getRequiredFields().get("Gender");
                if (newGender != null)
                    newGender = newGender.toLowerCase();
                if (gender.equals(newGender))
                    params.getRequiredFields().remove("Gender");
            }

            // The checks from here on share one rule: a requested value is dropped only when
            // StringUtil.isEmpty reports the stored value as not empty and the two are equal, case
            // included. A field that is empty in the stored client is therefore always sent.
            if (!StringUtil.isEmpty(client.getFirstName()) && client.getFirstName().equals(params.getRequiredFields().get("FirstName"))) {
                params.getRequiredFields().remove("FirstName");
            }

            if (!StringUtil.isEmpty(client.getMiddleName()) && client.getMiddleName().equals(params.getRequiredFields().get("MiddleName"))) {
                params.getRequiredFields().remove("MiddleName");
            }

            if (!StringUtil.isEmpty(client.getLastName()) && client.getLastName().equals(params.getRequiredFields().get("LastName"))) {
                params.getRequiredFields().remove("LastName");
            }

            // A matching email also drops Username, so when the email is unchanged neither element
            // is sent.
            if (!StringUtil.isEmpty(client.getEmail()) && client.getEmail().equals(params.getRequiredFields().get("Email"))) {
                params.getRequiredFields().remove("Email");
                params.getRequiredFields().remove("Username");
            }

            // A matching password also drops ConfirmPassword, so the confirmation is sent only
            // when the password itself is sent.
            if (!StringUtil.isEmpty(client.getPassword()) && client.getPassword().equals(params.getRequiredFields().get("Password"))) {
                params.getRequiredFields().remove("Password");
                params.getRequiredFields().remove("ConfirmPassword");
            }

            if (!StringUtil.isEmpty(client.getAddressLine1()) && client.getAddressLine1().equals(params.getRequiredFields().get("AddressLine1"))) {
                params.getRequiredFields().remove("AddressLine1");
            }

            // The birth date is compared as its yyyy-MM-dd text in the device's time zone, so the
            // requested BirthDate must use that exact form to count as unchanged.
            if (client.getBirthDate() != null) {
                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                String dateString = sf.format(client.getBirthDate());
                if (dateString.equals(params.getRequiredFields().get("BirthDate"))) {
                    params.getRequiredFields().remove("BirthDate");
                }
            }

            if (!StringUtil.isEmpty(client.getCity()) && client.getCity().equals(params.getRequiredFields().get("City"))) {
                params.getRequiredFields().remove("City");
            }

            if (!StringUtil.isEmpty(client.getState()) && client.getState().equals(params.getRequiredFields().get("State"))) {
                params.getRequiredFields().remove("State");
            }

            if (!StringUtil.isEmpty(client.getPostalCode()) && client.getPostalCode().equals(params.getRequiredFields().get("PostalCode"))) {
                params.getRequiredFields().remove("PostalCode");
            }

            if (!StringUtil.isEmpty(client.getCountry()) && client.getCountry().equals(params.getRequiredFields().get("Country"))) {
                params.getRequiredFields().remove("Country");
            }

            if (!StringUtil.isEmpty(client.getMobilePhone()) && client.getMobilePhone().equals(params.getRequiredFields().get("MobilePhone"))) {
                params.getRequiredFields().remove("MobilePhone");
            }

            if (!StringUtil.isEmpty(client.getHomePhone()) && client.getHomePhone().equals(params.getRequiredFields().get("HomePhone"))) {
                params.getRequiredFields().remove("HomePhone");
            }

            if (!StringUtil.isEmpty(client.getWorkPhone()) && client.getWorkPhone().equals(params.getRequiredFields().get("WorkPhone"))) {
                params.getRequiredFields().remove("WorkPhone");
            }

            if (!StringUtil.isEmpty(client.getReferredBy()) && client.getReferredBy().equals(params.getRequiredFields().get("ReferredBy"))) {
                params.getRequiredFields().remove("ReferredBy");
            }

            if (!StringUtil.isEmpty(client.getEmergencyContactInfoName()) && client.getEmergencyContactInfoName().equals(params.getRequiredFields().get("EmergencyContactInfoName"))) {
                params.getRequiredFields().remove("EmergencyContactInfoName");
            }

            if (!StringUtil.isEmpty(client.getEmergencyContactInfoPhone()) && client.getEmergencyContactInfoPhone().equals(params.getRequiredFields().get("EmergencyContactInfoPhone"))) {
                params.getRequiredFields().remove("EmergencyContactInfoPhone");
            }

            if (!StringUtil.isEmpty(client.getEmergencyContactInfoRelationship()) && client.getEmergencyContactInfoRelationship().equals(params.getRequiredFields().get("EmergencyContactInfoRelationship"))) {
                params.getRequiredFields().remove("EmergencyContactInfoRelationship");
            }
        }

        // The remaining entries are emitted in the map's iteration order, which a HashMap does not
        // define. Keys become element names as they stand, and values are escaped. A null value
        // prints as the text null, because String.format renders null that way.
        for (String key : params.getRequiredFields().keySet()) {
            clientString.append(String.format("<%s>%s</%s>\n", key, escapeXml(params.getRequiredFields().get(key)), key));
        }

        return clientString.toString();
    }

    /**
     * Each class id becomes a bare int element. Example: ids {5, 9} give
     * "<int>5</int><int>9</int>". The waitlist flag must be non-null because toString is called on
     * it; the shorter constructors set it to FALSE.
     */
    public static String buildAddClientsToClassesSoapMessage(GymCredentials gymCredentials, AddClientsToClassesParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();

        StringBuilder classIds = new StringBuilder();
        for (Integer classId : params.getClassIds()) {
            classIds.append("<int>").append(classId).append("</int>");
        }

        placeholderValues.put(CLIENT_ID_PLACEHOLDER, params.getClientId());
        placeholderValues.put(CLASS_IDS_PLACEHOLDER, classIds.toString());
        placeholderValues.put(CLASS_IS_WAITLIST_PLACEHOLDER, params.getIsWaitList().toString());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(ADD_CLIENTS_TO_CLASSES_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Class id and late-cancel flag must both be non-null, because toString is called on each. A
     * null client id leaves the string element empty with a warning.
     */
    public static String buildRemoveClientFromClassSoapMessage(GymCredentials gymCredentials, RemoveClientFromClassParam param) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, param.getClientID());
        placeholderValues.put(CLASS_ID_PLACEHOLDER, param.getClassID().toString());
        placeholderValues.put(LATE_CANCEL_PLACEHOLDER, param.isLateCancel().toString());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(REMOVE_CLIENT_FROM_CLASS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * visitId must be non-null, because toString is called on it directly.
     */
    public static String buildUpdateClientVisitsSoapMessage(GymCredentials gymCredentials, Long visitId) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(VISIT_ID_PLACEHOLDER, visitId.toString());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(UPDATE_CLIENT_VISITS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Reads clientId and dateForward straight from the fields, which a nested class allows.
     * dateForward is written date-only. Waitlist flag and schedule id must be non-null.
     */
    public static String buildAddClientsToEnrollmentsSoapMessage(GymCredentials gymCredentials, AddClientsToEnrollmentsParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        placeholderValues.put(CLASS_IS_WAITLIST_PLACEHOLDER, params.getIsWaitlist().toString());
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, params.clientId);
        placeholderValues.put(CLASS_SCHEDULE_ID_PLACEHOLDER, params.getClassScheduleId().toString());
        placeholderValues.put(ENROLL_DATE_FORWARD_PLACEHOLDER, simpleDateFormat.format(params.dateForward));
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(ADD_CLIENTS_TO_ENROLLMENTS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Program ids are sent only if the array exists, has at least one element, and its first
     * element is not empty. An array like {""} therefore sends no ProgramIDs at all. Example:
     * {"3","7"} gives a ProgramIDs element holding <int>3</int> and <int>7</int>, each on its own
     * line.
     */
    public static String buildGetServicesSoapMessage(GymCredentials gymCredentials, GetServicesParam getServicesParam) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        String optionalProgramIDs = "";
        String[] programTypeIDsArray = getServicesParam.getProgramTypeIDs();
        if (programTypeIDsArray != null && programTypeIDsArray.length > 0 && !"".equals(programTypeIDsArray[0])) {
            StringBuilder programTypeIDsBuilder = new StringBuilder();
            for (String param : getServicesParam.getProgramTypeIDs()) {
                programTypeIDsBuilder.append("<int>").append(param).append("</int>").append("\n");
            }
            optionalProgramIDs = OPTIONAL_PROGRAM_IDS_TEMPLATE.replace(PROGRAM_IDS_PLACEHOLDER, programTypeIDsBuilder.toString());
        }
        placeholderValues.put(OPTIONAL_PROGRAM_IDS_PLACEHOLDER, optionalProgramIDs);

        // This fills the bare LocationID element, not the optional block, so a null location
        // leaves LocationID empty and logs a warning.
        placeholderValues.put(LOCATION_ID_PLACEHOLDER, gymCredentials.getLocationid());
        return replacePlaceholder(GET_SERVICES_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Builds the services query from GET_SERVICES_SQL. The program ids are joined with commas, and
     * the type-group filter is skipped when the result is empty or exactly "0". Example: {"3","7"}
     * gives "AND t.TypeGroupID in (3,7)", while {"0"} gives no filter.
     */
    public static String buildGetServicesSQLSoapMessage(GymCredentials gymCredentials, GetServicesSQLParam getServicesSQLParam) {
        Map<String, String> placeholderValues = new HashMap<String, String>();

        String joinedProgramIDs = StringUtil.join(getServicesSQLParam.getProgramTypeIDs(), ",");
        String typeGroupPlaceholder = (
                "".equals(joinedProgramIDs) || "0".equals(joinedProgramIDs)
                        ? "" : "AND t.TypeGroupID in (" + joinedProgramIDs + ")");

        // getWsDisabled() is unboxed here, so it must be non-null. The filter ends with a space
        // because it lands directly before ORDER BY.
        String disableWSPlaceholder = (
                getServicesSQLParam.getWsDisabled() ? "AND t.wsDisable = 0 " : "");

        // The location id goes into the join as unquoted text. String.format renders a null id as
        // the text null.
        String preSQL = String.format(GET_SERVICES_SQL, gymCredentials.getLocationid(), typeGroupPlaceholder, disableWSPlaceholder);

        placeholderValues.put(SQL_PLACEHOLDER, preSQL);

        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_SERVICES_SQL_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Needs only source credentials; there is no per-call input.
     */
    public static String buildGetAcceptedCardTypeSoapMessage(GymCredentials gymCredentials) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(ACCEPTED_CARD_TYPE_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Needs only source credentials; there is no per-call input.
     */
    public static String buildGetRequiredClientFieldsSoapMessage(GymCredentials gymCredentials) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(REQUIRED_CLIENT_FIELDS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Needs only source credentials; there is no per-call input.
     */
    public static String buildGetClientReferralTypesSoapMessage(GymCredentials gymCredentials) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(CLIENT_REFERRAL_TYPES_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Fixed SQL with no per-call values, sent through the SelectDataXml wrapper.
     */
    public static String buildGetLiabilityInfoSQLSoapMessage(GymCredentials gymCredentials) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        placeholderValues.put(SQL_PLACEHOLDER, GET_LIABILITY_INFO_SQL);
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_SERVICES_SQL_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Builds the checkout: one cart line per service, then payments decided by the total. A total
     * of exactly zero sends a comp payment plus user credentials. Otherwise the account balance
     * may cover part of the total first, and a stored card, or failing that a supplied card, is
     * charged what remains. The card block is chosen independently of the branch above.
     */
    public static String buildCheckoutShoppingCartSoapMessage(GymCredentials gymCredentials, CheckoutShoppingCartParam param) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        StringBuilder cartItems = new StringBuilder();
        // The param constructor turns a null amount into "0". Text that is not a number makes
        // parseDouble throw NumberFormatException.
        Double amount = Double.parseDouble(param.getAmount());
        for (Service service : param.getServices()) {
            // Each line is filled before insertion because inserted text is not rescanned. A null
            // service id would leave the literal {ServiceID} in the line.
            cartItems.append(CART_ITEM_TEMPLATE.replace(SERVICE_ID_PLACEHOLDER, service.getServiceID()));
        }
        placeholderValues.put(CART_ITEM_PLACEHOLDER, cartItems.toString());
        StringBuilder paymentOptions = new StringBuilder();
        // Exact equality: only a total that parses to 0 takes the comp path, and then no balance
        // debit is made.
        if (amount == 0.0) {
            paymentOptions.append(PAYMENT_INFO_COMP);
            // A separate map and replacePlaceholder pass fill the credentials block before it goes
            // into the main map.
            Map<String, String> userCredreplacements = new HashMap<String, String>();
            addPlaceholdersReplacements(userCredreplacements, gymCredentials);
            String userCredentials = replacePlaceholder(USER_CREDENTIALS_TEMPLATE, userCredreplacements);
            placeholderValues.put(OPTIONAL_USER_CREDENTIALS_PLACEHOLDER, userCredentials);
        } else {
            // An empty value rather than a missing key, so no warning is logged for a paid order.
            placeholderValues.put(OPTIONAL_USER_CREDENTIALS_PLACEHOLDER, "");
            if (param.isUseAccountBalance()) {
                // The debit is the smaller of total and balance, and the total is reduced by it.
                // Example: total 50.00 with balance 20 debits 20.00 and leaves 30.00 for a card.
                // With balance 80, the debit is 50.00 and 0.00 is left.
                Double debit = amount > param.getAccountBalance() ? param.getAccountBalance() : amount;
                amount -= debit;
                paymentOptions.append(
                        PAYMENT_INFO_ACCOUNT_BALANCE
                                .replace(
                                        AMOUNT_PLACEHOLDER,
                                        String.format(Locale.US, "%1$.2f", debit)
                                ));
            }
        }

        // A stored card takes precedence over a supplied number and is charged the remaining
        // amount, which can be 0.00 after a full balance debit. If neither card is given, only the
        // entries added above are sent.
        if (param.getLastFourStoredCC() != null && !"".equals(param.getLastFourStoredCC())) {
            paymentOptions.append(
                    PAYMENT_INFO_STORED_CC
                            .replace(AMOUNT_PLACEHOLDER, String.format(Locale.US, "%1$.2f", amount))
                            .replace(LAST_FOUR_CREDIT_CARD_PLACEHOLDER, escapeXml(param.getLastFourStoredCC()))
            );
        } else if (param.getCreditCardNumber() != null && !"".equals(param.getCreditCardNumber())) {
            // The supplied card sends the number, expiry and the billing fields that
            // CheckoutShoppingCartParam filled with fallbacks, all XML-escaped, plus the remaining
            // amount.
            paymentOptions.append(
                    PAYMENT_INFO_SUPPLIED_CC
                            .replace(CREDIT_CARD_NUMBER_PLACEHOLDER, escapeXml(param.getCreditCardNumber()))
                            .replace(BILLING_ADDRESS_PLACEHOLDER, escapeXml(param.getBillingAddress()))
                            .replace(BILLING_CITY_PLACEHOLDER, escapeXml(param.getBillingCity()))
                            .replace(BILLING_STATE_PLACEHOLDER, escapeXml(param.getBillingState()))
                            .replace(BILLING_POSTAL_CODE_PLACEHOLDER, escapeXml(param.getBillingPostalCode()))
                            .replace(EXP_YEAR_PLACEHOLDER, escapeXml(param.getExpYear()))
                            .replace(EXP_MONTH_PLACEHOLDER, escapeXml(param.getExpMonth()))
                            .replace(BILLING_NAME_PLACEHOLDER, escapeXml(param.getBillingName()))
                            .replace(AMOUNT_PLACEHOLDER, String.format(Locale.US, "%1$.2f", amount))
            );
        }
        // The shared credentials are added last. None of their keys is set above, so nothing here
        // is overwritten.
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, param.getClientID());
        placeholderValues.put(PAYMENT_OPTIONS_PLACEHOLDER, paymentOptions.toString());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);
        return replacePlaceholder(CHECKOUT_SHOPPING_CART_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * addWSDisabledParam is unboxed by the ternary, so it must be non-null. true adds the
     * wsDisable filter and false leaves the slot empty.
     */
    public static String buildGetSessionTypesSQLSoapMessage(GymCredentials gymCredentials, Boolean addWSDisabledParam) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        String preSQL = String.format(GET_SESSION_TYPES_SQL, addWSDisabledParam ? WS_DISABLED_ADD_MARKER : "");
        placeholderValues.put(SQL_PLACEHOLDER, preSQL);
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_SERVICES_SQL_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Bookable items are asked for by whole days, and the session type id must be non-null.
     */
    public static String buildGetBookableItemsSoapMessage(GymCredentials gymCredentials, GetBookableItemsParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_FORMAT);
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getFromDate()));
        placeholderValues.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getToDate()));
        placeholderValues.put(SESSION_TYPE_ID_PLACEHOLDER, params.getSessionTypeID().toString());
        placeholderValues.put(LOCATION_ID_PLACEHOLDER, gymCredentials.getLocationid());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_BOOKABLE_ITEMS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Unlike bookable items, this sends full date-times. The single-date param form gives
     * identical StartTime and EndTime.
     */
    public static String buildGetActiveSessionTimesSoapMessage(GymCredentials gymCredentials, GetActiveSessionTimesParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_TIME_FORMAT);
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getFromDate()));
        placeholderValues.put(END_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getToDate()));
        placeholderValues.put(SESSION_TYPE_ID_PLACEHOLDER, params.getSessionTypeID().toString());
        placeholderValues.put(LOCATION_ID_PLACEHOLDER, gymCredentials.getLocationid());
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(GET_ACTIVE_SESSION_TIMES_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Start date-time, session type, staff and client ids must all be non-null, because each is
     * formatted or converted with toString. A null note leaves Notes empty with a warning.
     */
    public static String buildAddOrUpdateAppointmentsSoapMessage(GymCredentials gymCredentials, AddOrUpdateAppointmentsParam params) {
        Map<String, String> placeholderValues = new HashMap<String, String>();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(SOAP_REQUEST_DATE_TIME_FORMAT);
        placeholderValues.put(START_DATETIME_PLACEHOLDER, simpleDateFormat.format(params.getStartDateTime()));
        placeholderValues.put(SESSION_TYPE_ID_PLACEHOLDER, params.getSessionTypeID().toString());
        placeholderValues.put(STAFF_ID_PLACEHOLDER, params.getStaffID().toString());
        placeholderValues.put(CLIENT_ID_PLACEHOLDER, params.getClientID().toString());
        placeholderValues.put(LOCATION_ID_PLACEHOLDER, gymCredentials.getLocationid());
        placeholderValues.put(APPOINTMENT_NOTE_PLACEHOLDER, escapeXml(params.getNotes()));
        addPlaceholdersReplacements(placeholderValues, gymCredentials);

        return replacePlaceholder(ADD_OR_UPDATE_APPOINTMENTS_SOAP_REQUEST_TEMPLATE, placeholderValues);
    }

    /**
     * Declared after its only use. This is legal because method bodies may refer to static fields
     * declared anywhere in the class.
     */
    private static final String APPOINTMENT_NOTE_PLACEHOLDER = "{AppointmentNote}";

    /**
     * Escapes the five characters that carry special meaning in XML. & must be replaced first;
     * done later, it would re-escape the & of entities just produced, turning "a<b" into
     * "a&amp;lt;b" instead of "a&lt;b". A null input returns null, which replacePlaceholder then
     * treats as a missing value.
     */
    private static String escapeXml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;")
                .replace("<", "&lt;")
                .replace(">", "&gt;")
                .replace("\"", "&quot;")
                .replace("'", "&apos;");
    }

    /**
     * Scans the template once for brace-wrapped names and copies it to a buffer. Each mapped value
     * replaces its placeholder, and each unmapped one is replaced by nothing and logged. Values
     * are appended directly rather than passed to appendReplacement, which treats $ and backslash
     * specially, so a password containing $1 is copied as it stands. Inserted values are never
     * scanned.
     */
    private static String replacePlaceholder(String input, Map<String, String> replacements) {
        // The lazy .+? stops at the first closing brace, so "{A}{B}" yields two matches where a
        // greedy pattern would yield one. An empty pair {} does not match.
        Pattern placeholderPattern = Pattern.compile("(\\{.+?\\})");
        Matcher placeholderMatcher = placeholderPattern.matcher(input);
        StringBuffer resultString = new StringBuffer();

        while (placeholderMatcher.find()) {
            String placeholder = placeholderMatcher.group(1);
            String replacement = replacements.get(placeholder);
            if (replacement != null) {
                // An empty replacement copies only the template text before the match; the value
                // is appended separately just below.
                placeholderMatcher.appendReplacement(resultString, "");
                resultString.append(replacement);
            } else {
                Log.w(TAG, "No replacement was found for placeholder = " + placeholder);
                placeholderMatcher.appendReplacement(resultString, "");
            }
        }

        // Copies the text after the last placeholder; without this step the closing tags of the
        // envelope would be lost.
        placeholderMatcher.appendTail(resultString);

        return resultString.toString();
    }

    /**
     * Sets six keys shared by most templates: source name, source password, site id, user name,
     * user password and the optional LocationIDs block. Only the user name and user password pass
     * through escapeXml. The same map is returned, although callers ignore the return value.
     */
    private static Map<String, String> addPlaceholdersReplacements(Map<String, String> replacements, GymCredentials gymCredentials) {
        replacements.put(SOURCE_NAME_PLACEHOLDER, gymCredentials.getSourcename());
        replacements.put(PASSWORD_PLACEHOLDER, gymCredentials.getSourcepass());
        replacements.put(SITE_ID_PLACEHOLDER, gymCredentials.getSiteid());
        replacements.put(USER_NAME_PLACEHOLDER, escapeXml(gymCredentials.getUsername()));
        replacements.put(USER_PASSWORD_PLACEHOLDER, escapeXml(gymCredentials.getUserpass()));

        String locationIDs = "";
        // The location block is pre-filled here because its inner LocationID would not be scanned
        // after insertion. A null location gives empty text, so GetClasses then sends no location
        // filter.
        if (gymCredentials.getLocationid() != null) {
            locationIDs = OPTIONAL_LOCATION_IDS_TEMPLATE.replace(LOCATION_ID_PLACEHOLDER, gymCredentials.getLocationid());
        }
        replacements.put(OPTIONAL_LOCATION_IDS_PLACEHOLDER, locationIDs);
        return replacements;
    }

    /**
     * Sets only the two login keys, both XML-escaped, so it can be combined with the credentials
     * overload in either order.
     */
    private static Map<String, String> addPlaceholdersReplacements(Map<String, String> replacements, ValidateLoginParam validateLoginParam) {
        replacements.put(LOGIN_USER_NAME_PLACEHOLDER, escapeXml(validateLoginParam.getUserName()));
        replacements.put(LOGIN_PASSWORD_PLACEHOLDER, escapeXml(validateLoginParam.getPassword()));
        return replacements;
    }

    /**
     * Holds one shared instance, created on the first instance() call and reused afterward.
     * value() always returns the text Null.
     */
    public static class NullParam {
        private static NullParam instance = null;

        private NullParam() {
        }

        public String value() {
            return "Null";
        }

        public static NullParam instance() {
            if (instance == null) {
                instance = new NullParam();
            }
            return instance;
        }
    }

    /**
     * Inputs for buildAddOrUpdateAppointmentsSoapMessage. Every field except notes must be
     * non-null there, because the builder formats or calls toString on each; a null notes value
     * leaves Notes empty.
     */
    public static class AddOrUpdateAppointmentsParam {
        private Date startDateTime;
        private Long staffID;
        private String clientID;
        private Integer sessionTypeID;
        private String notes;

        public AddOrUpdateAppointmentsParam(String clientID, Long staffID, Integer sessionType, Date startDateTime, String notes) {
            this.startDateTime = startDateTime;
            this.staffID = staffID;
            this.clientID = clientID;
            this.sessionTypeID = sessionType;
            this.notes = notes;
        }

        public Date getStartDateTime() {
            return startDateTime;
        }

        public void setStartDateTime(Date startDateTime) {
            this.startDateTime = startDateTime;
        }

        public Long getStaffID() {
            return staffID;
        }

        public void setStaffID(Long staffID) {
            this.staffID = staffID;
        }

        public String getClientID() {
            return clientID;
        }

        public void setClientID(String clientID) {
            this.clientID = clientID;
        }

        public Integer getSessionTypeID() {
            return sessionTypeID;
        }

        public void setSessionTypeID(Integer sessionTypeID) {
            this.sessionTypeID = sessionTypeID;
        }

        public String getNotes() {
            return notes;
        }

        public void setNotes(String notes) {
            this.notes = notes;
        }
    }

    /**
     * Holds one session type and a time range for buildGetActiveSessionTimesSoapMessage, which
     * sends both bounds with their clock times.
     */
    public static class GetActiveSessionTimesParam {
        private Integer sessionTypeID;
        private Date fromDate;
        private Date toDate;

        /**
         * Single-date form: from and to refer to the same Date, so StartTime and EndTime are sent
         * as identical text.
         */
        public GetActiveSessionTimesParam(Integer sessionTypeID, Date fromDate) {
            this(sessionTypeID, fromDate, fromDate);
        }

        public GetActiveSessionTimesParam(Integer sessionTypeID, Date fromDate, Date toDate) {
            this.sessionTypeID = sessionTypeID;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        public Integer getSessionTypeID() {
            return sessionTypeID;
        }

        public void setSessionTypeID(Integer sessionTypeID) {
            this.sessionTypeID = sessionTypeID;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public void setFromDate(Date fromDate) {
            this.fromDate = fromDate;
        }

        public Date getToDate() {
            return toDate;
        }

        public void setToDate(Date toDate) {
            this.toDate = toDate;
        }
    }

    /**
     * Holds one session type and a range for buildGetBookableItemsSoapMessage, which sends only
     * the day of each bound.
     */
    public static class GetBookableItemsParam {
        private Integer sessionTypeID;
        private Date fromDate;
        private Date toDate;

        /**
         * Single-date form: both bounds format to the same day, so the request covers that one
         * day.
         */
        public GetBookableItemsParam(Integer sessionTypeID, Date fromDate) {
            this(sessionTypeID, fromDate, fromDate);
        }

        public GetBookableItemsParam(Integer sessionTypeID, Date fromDate, Date toDate) {
            this.sessionTypeID = sessionTypeID;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        public Integer getSessionTypeID() {
            return sessionTypeID;
        }

        public void setSessionTypeID(Integer sessionTypeID) {
            this.sessionTypeID = sessionTypeID;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public void setFromDate(Date fromDate) {
            this.fromDate = fromDate;
        }

        public Date getToDate() {
            return toDate;
        }

        public void setToDate(Date toDate) {
            this.toDate = toDate;
        }
    }

    /**
     * Holds the checkout inputs. Billing details and the client id are taken from the stored
     * client when the object is built, not when the request is built, so later changes to the
     * stored client do not reach an existing param.
     */
    public static class CheckoutShoppingCartParam {
        private String lastFourStoredCC;
        private String billingName;
        private String expMonth;
        private String expYear;
        private String billingPostalCode;
        private String billingState;
        private String billingCity;
        private String billingAddress;
        private String amount;
        private String creditCardNumber;
        private List<Service> services;
        private String clientID;
        private Boolean useAccountBalance;
        private Double accountBalance;


        /**
         * credentialsManager.getClient() must return a client, because its fields are read at
         * once. Empty or null address and city become "not available", and empty or null state and
         * postal code become "NA", so the supplied-card block always has text in those elements.
         */
        public CheckoutShoppingCartParam(CredentialsManager credentialsManager, String creditCardNumber, String expMonth, String expYear, List<Service> services, String amount, Boolean useAccountBalance, String lastFourStoredCC) {
            Client storedClient = credentialsManager.getClient();
            // A null first or last name is concatenated as the text null, so the billing name
            // could read "null Smith".
            billingName = storedClient.getFirstName() + " " + storedClient.getLastName();
            String billingAddress = storedClient.getAddressLine1();
            if (billingAddress == null || "".equals(billingAddress)) {
                billingAddress = "not available";
            }
            this.billingAddress = billingAddress;
            String billingCity = storedClient.getCity();
            if (billingCity == null || "".equals(billingCity)) {
                billingCity = "not available";
            }
            this.billingCity = billingCity;
            String billingState = storedClient.getState();
            if (billingState == null || "".equals(billingState)) {
                billingState = "NA";
            }
            this.billingState = billingState;
            String postalCode = storedClient.getPostalCode();
            if (postalCode == null || "".equals(postalCode)) {
                postalCode = "NA";
            }
            this.billingPostalCode = postalCode;
            Double accountBalance = storedClient.getAccountBalance();
            // A missing balance counts as 0, so the balance debit in the builder becomes 0.00
            // instead of failing on unboxing.
            this.accountBalance = accountBalance == null ? 0 : accountBalance;
            // A null amount becomes "0", which sends the checkout down the comp-payment path.
            this.amount = amount == null ? "0" : amount;
            this.creditCardNumber = creditCardNumber;
            this.expMonth = expMonth;
            this.expYear = expYear;
            this.services = services;
            clientID = storedClient.getId();
            this.lastFourStoredCC = lastFourStoredCC;
            this.useAccountBalance = useAccountBalance;
        }

        public String getBillingName() {
            return billingName;
        }

        public String getExpMonth() {
            return expMonth;
        }

        public String getExpYear() {
            return expYear;
        }

        public String getBillingPostalCode() {
            return billingPostalCode;
        }

        public String getBillingState() {
            return billingState;
        }

        public String getBillingCity() {
            return billingCity;
        }

        public String getBillingAddress() {
            return billingAddress;
        }

        public String getAmount() {
            return amount;
        }

        public String getCreditCardNumber() {
            return creditCardNumber;
        }

        public List<Service> getServices() {
            return services;
        }

        public String getClientID() {
            return clientID;
        }

        /**
         * A null flag reads as false, so the account balance is used only when the flag was set to
         * true explicitly.
         */
        public boolean isUseAccountBalance() {
            return this.useAccountBalance != null && this.useAccountBalance;
        }

        public String getLastFourStoredCC() {
            return lastFourStoredCC;
        }

        public Double getAccountBalance() {
            return accountBalance;
        }
    }

    /**
     * Inputs for the services SQL query. The no-arg constructor leaves wsDisabled null, and the
     * builder unboxes it, so set it before use.
     */
    public static class GetServicesSQLParam {
        private String[] programTypeIDs;
        private Boolean wsDisabled;

        public GetServicesSQLParam() {
        }

        public GetServicesSQLParam(Boolean addWSDisabledParam, String[] programTypeIDs) {
            this.programTypeIDs = programTypeIDs;
            this.wsDisabled = addWSDisabledParam;
        }

        public String[] getProgramTypeIDs() {
            return programTypeIDs;
        }

        public void setProgramTypeIDs(String[] programTypeIDs) {
            this.programTypeIDs = programTypeIDs;
        }

        public Boolean getWsDisabled() {
            return wsDisabled;
        }

        public void setWsDisabled(Boolean wsDisabled) {
            this.wsDisabled = wsDisabled;
        }
    }

    /**
     * Program type ids for buildGetServicesSoapMessage. The no-arg form leaves the array null,
     * which that builder treats as no program filter.
     */
    public static class GetServicesParam {
        private Long classId;
        private String[] programTypeIDs;

        public GetServicesParam() {
        }

        public GetServicesParam(Long classId, String[] programTypeIDs) {
            this.classId = classId;
            this.programTypeIDs = programTypeIDs;
        }

        public Long getClassId() {
            return classId;
        }

        public void setClassId(Long classId) {
            this.classId = classId;
        }

        public String[] getProgramTypeIDs() {
            return programTypeIDs;
        }

        public void setProgramTypeIDs(String[] programTypeIDs) {
            this.programTypeIDs = programTypeIDs;
        }
    }

    /**
     * The two constructors differ in argument order. (description, start, end) narrows the query
     * by description, while (start, end, classID) leaves the description null, which makes the
     * builder ask for Full detail, and sets the class id filter.
     */
    public static class GetClassesParam {
        private Integer classID;
        private Integer classDescriptionId;
        private Date startDateTime;
        private Date endDateTime;

        public GetClassesParam(Integer classDescriptionId, Date startDateTime, Date endDateTime) {
            this.classDescriptionId = classDescriptionId;
            this.startDateTime = startDateTime;
            this.endDateTime = endDateTime;
        }

        public GetClassesParam(Date startDateTime, Date endDateTime, Integer classID) {
            this(null, startDateTime, endDateTime);
            setClassID(classID);
        }

        public Integer getClassDescriptionId() {
            return classDescriptionId;
        }

        public void setClassDescriptionId(Integer classDescriptionId) {
            this.classDescriptionId = classDescriptionId;
        }

        public Date getStartDateTime() {
            return startDateTime;
        }

        public void setStartDateTime(Date startDateTime) {
            this.startDateTime = startDateTime;
        }

        public Date getEndDateTime() {
            return endDateTime;
        }

        public void setEndDateTime(Date endDateTime) {
            this.endDateTime = endDateTime;
        }

        public Integer getClassID() {
            return classID;
        }

        public void setClassID(Integer classID) {
            this.classID = classID;
        }
    }

    /**
     * A class id and a day range for buildGetClassSoapMessage. The class id must be non-null
     * there.
     */
    public static class GetClassParam {
        private Integer classId;
        private Date fromDate;
        private Date toDate;

        public GetClassParam(Integer classId, Date fromDate, Date toDate) {
            this.classId = classId;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        public Integer getClassId() {
            return classId;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }
    }


    /**
     * Only the start is held; buildGetEnrollmentsSoapMessage derives the end as one year later.
     */
    public static class GetEnrollmentsParam {
        private Date fromDate;

        public GetEnrollmentsParam(Date fromDate) {
            this.fromDate = fromDate;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public void setFromDate(Date fromDate) {
            this.fromDate = fromDate;
        }
    }

    /**
     * The constructor takes (clientId, classScheduleId, dateForward, waitlist), an order that
     * differs from the field order, so check the argument order at call sites.
     */
    public static class AddClientsToEnrollmentsParam {
        private String clientId;
        private Integer classScheduleId;
        private Boolean waitlist;
        private Date dateForward;

        public AddClientsToEnrollmentsParam(String clientId, Integer classScheduleId, Date dateForward, Boolean waitlist) {
            this.clientId = clientId;
            this.classScheduleId = classScheduleId;
            this.waitlist = waitlist;
            this.dateForward = dateForward;
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public Integer getClassScheduleId() {
            return classScheduleId;
        }

        public void setClassScheduleId(Integer classScheduleId) {
            this.classScheduleId = classScheduleId;
        }

        public Boolean getIsWaitlist() {
            return waitlist;
        }

        public void setIsWaitlist(Boolean isWaitlist) {
            this.waitlist = isWaitlist;
        }

        public Date getDateForward() {
            return dateForward;
        }

        public void setDateForward(Date dateForward) {
            this.dateForward = dateForward;
        }
    }

    /**
     * The two-argument constructors set the waitlist flag to FALSE, and the single-id form wraps
     * its id in a one-element array.
     */
    public static class AddClientsToClassesParam {
        private String clientId;
        private Integer[] classIds;
        private Boolean isWaitList;

        public AddClientsToClassesParam(String clientId, Integer[] classIds, Boolean isWaitList) {
            this.clientId = clientId;
            this.classIds = classIds;
            this.isWaitList = isWaitList;
        }

        public AddClientsToClassesParam(String clientId, Integer[] classIds) {
            this(clientId, classIds, Boolean.FALSE);
        }

        public AddClientsToClassesParam(String clientId, Integer classId) {
            this(clientId, new Integer[]{classId});
        }

        public String getClientId() {
            return clientId;
        }

        public void setClientId(String clientId) {
            this.clientId = clientId;
        }

        public Integer[] getClassIds() {
            return classIds;
        }

        public void setClassIds(Integer[] classIds) {
            this.classIds = classIds;
        }

        public Boolean getIsWaitList() {
            return isWaitList;
        }

        public void setIsWaitList(Boolean isWaitList) {
            this.isWaitList = isWaitList;
        }
    }

    /**
     * The required-fields map is kept by reference, not copied, and the client builder removes
     * entries from it. Pass a mutable map that the caller does not need intact afterward.
     */
    public static class AddOrUpdateClientParam {
        private Client client;
        private Map<String, String> requiredFields;

        public AddOrUpdateClientParam(Client client, Map<String, String> requiredFields) {
            this.client = client;
            this.requiredFields = requiredFields;
        }

        public Client getClient() {
            return client;
        }

        public Map<String, String> getRequiredFields() {
            return requiredFields;
        }
    }

    /**
     * Username and password for ValidateLogin; the builder XML-escapes both.
     */
    public static class ValidateLoginParam {
        private String userName;
        private String password;

        public ValidateLoginParam(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Client id plus a flag deciding whether the stored card field is requested.
     */
    public static class GetClientsParam {
        private String clientID;
        private boolean retrieveStoredCC;

        public GetClientsParam(String clientID, boolean retrieveStoredCC) {
            this.clientID = clientID;
            this.retrieveStoredCC = retrieveStoredCC;
        }

        public String getClientID() {
            return clientID;
        }

        public boolean isRetrieveStoredCC() {
            return retrieveStoredCC;
        }
    }

    /**
     * Holds the single client id that the balances request needs.
     */
    public static class GetClientAccountBalancesParam {
        private String clientID;

        public GetClientAccountBalancesParam(String clientID) {
            this.clientID = clientID;
        }

        public String getClientID() {
            return clientID;
        }
    }

    /**
     * Client and day range for the purchases request.
     */
    public static class GetPurchasesParam {
        private String clientID;
        private Date fromDate;
        private Date toDate;

        /**
         * Single-date form: both bounds are the same day.
         */
        public GetPurchasesParam(String clientID, Date fromDate) {
            this(clientID, fromDate, fromDate);
        }

        public GetPurchasesParam(String clientID, Date fromDate, Date toDate) {
            this.clientID = clientID;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        public String getClientID() {
            return clientID;
        }

        public void setClientID(String clientID) {
            this.clientID = clientID;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public void setFromDate(Date fromDate) {
            this.fromDate = fromDate;
        }

        public Date getToDate() {
            return toDate;
        }

        public void setToDate(Date toDate) {
            this.toDate = toDate;
        }
    }

    /**
     * Schedule id and day range. The schedule id must be non-null in the builder.
     */
    public static class GetClassScheduleParam {
        private Integer classScheduleID;
        private Date fromDate;
        private Date toDate;

        public GetClassScheduleParam(Integer classScheduleID, Date fromDate, Date toDate) {
            this.classScheduleID = classScheduleID;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        public Integer getClassScheduleID() {
            return classScheduleID;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }
    }

    /**
     * Client and day range for the client-schedule request; the location comes from the
     * credentials instead.
     */
    public static class GetVisitsParam {
        private String clientID;
        private Date fromDate;
        private Date toDate;

        public GetVisitsParam(String clientID, Date fromDate, Date toDate) {
            this.clientID = clientID;
            this.fromDate = fromDate;
            this.toDate = toDate;
        }

        public String getClientID() {
            return clientID;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }


    }

    /**
     * isLateCancel returns a boxed Boolean, and the builder calls toString on it, so it must be
     * non-null.
     */
    public static class RemoveClientFromClassParam {
        private String clientID;
        private Integer classID;
        private Boolean lateCancel;

        public RemoveClientFromClassParam(String clientID, Integer classID, Boolean lateCancel) {
            this.clientID = clientID;
            this.classID = classID;
            this.lateCancel = lateCancel;
        }

        public String getClientID() {
            return clientID;
        }

        public Integer getClassID() {
            return classID;
        }

        public Boolean isLateCancel() {
            return lateCancel;
        }
    }

    /**
     * Client, day range and the programs whose ids go into ProgramIDs. onlinePrograms has package
     * access as well as a getter.
     */
    public static class GetClientServicesParam {
        private String clientID;
        private Date fromDate;
        private Date toDate;
        List<Program> onlinePrograms;

        /**
         * Single-date form: both bounds are the same day.
         */
        public GetClientServicesParam(String clientID, Date fromDate, List<Program> onlinePrograms) {
            this(clientID, fromDate, fromDate, onlinePrograms);
        }

        public GetClientServicesParam(String clientID, Date fromDate, Date toDate, List<Program> onlinePrograms) {
            this.clientID = clientID;
            this.fromDate = fromDate;
            this.toDate = toDate;
            this.onlinePrograms = onlinePrograms;
        }

        public String getClientID() {
            return clientID;
        }

        public Date getFromDate() {
            return fromDate;
        }

        public Date getToDate() {
            return toDate;
        }

        public List<Program> getOnlinePrograms() {
            return onlinePrograms;
        }
    }

    /**
     * Holds the start date for the staff request, which sends only its day.
     */
    public static class GetStaffParam {
        private Date startDate;

        public GetStaffParam(Date startDate) {
            this.startDate = startDate;
        }

        public Date getStartDate() {
            return startDate;
        }

        public void setStartDate(Date startDate) {
            this.startDate = startDate;
        }
    }

    /**
     * Holds the flag that becomes the literal true or false in OnlineOnly.
     */
    public static class GetProgramsParam {
        private boolean onlineOnly;

        public GetProgramsParam(boolean onlineOnly) {
            this.onlineOnly = onlineOnly;
        }

        public boolean isOnlineOnly() {
            return onlineOnly;
        }

        public void setOnlineOnly(boolean onlineOnly) {
            this.onlineOnly = onlineOnly;
        }
    }
}

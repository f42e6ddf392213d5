/*
 * Runs several SOAP reply parsers on XML written inline, each reached through the request class
 * that owns it, so the result tag each request looks for is exercised along with its parser. Every
 * reply goes through envelope(), so the replies differ only in their inner result element. Dates
 * are checked against date(), which reads the same text without a zone in the default time zone.
 * Each test builds its requests on the one credentials manager that setUp() prepares.
 */
package com.weldaza.fma.server.api.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.GetClassesResponse;
import com.weldaza.fma.model.GetWaitlistEntriesResponse;
import com.weldaza.fma.model.ValidateLoginResponse;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each parser family on a reply written by hand, read by the request that owns it (so the result
 * tag the request looks for is checked too).
 */
@RunWith(RobolectricTestRunner.class)
public class SoapRepliesTest {

    /**
     * Handed to every request built in these tests; none of the tests log in or store a client.
     */
    private CredentialsManager mgr;

    @Before
    public void setUp() {
        mgr = CredentialsManager.getInstance(RuntimeEnvironment.getApplication());
        // Configured with null, so no gym info is set; the class-list test relies on this to have
        // its enrollment class dropped.
        mgr.configure(null);
    }

    /**
     * Wraps a result element in a SOAP envelope and body under an outer response element that is
     * the same for every reply, so a parser can only succeed by finding its own result tag inside
     * it.
     */
    private static StringReader envelope(String result) {
        return new StringReader("<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<OpResponse xmlns=\"http://clients.mindbodyonline.com/api/0_5\">" + result
                + "</OpResponse></soap:Body></soap:Envelope>");
    }

    /**
     * Parsed in the default time zone with no fraction of a second, so a parsed reply date matches
     * only when the parser also drops the zone and the milliseconds.
     */
    private static Date date(String text) throws Exception {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).parse(text);
    }

    /**
     * Builds one Class element whose only variable parts are the id and the program's schedule
     * type; the empty Substitute and the nested Unknown element check that the parser skips tags
     * it does not map.
     */
    private static String clazz(int id, String scheduleType) {
        return "<Class><ID>" + id + "</ID><MaxCapacity>20</MaxCapacity><IsCanceled>false</IsCanceled>"
                + "<Substitute/><Unknown><Nested>x</Nested></Unknown>"
                + "<StartDateTime>2030-05-06T09:30:00</StartDateTime>"
                + "<ClassDescription><ID>5</ID><Name>Yoga</Name>"
                + "<Program><ID>1</ID><Name>P</Name><ScheduleType>" + scheduleType + "</ScheduleType></Program>"
                + "</ClassDescription>"
                + "<Staff><ID>7</ID><Name>Ann</Name><ImageURL>http://img/7.png</ImageURL></Staff>"
                + "<Location><ID>3</ID><Name>Main</Name></Location></Class>";
    }

    @Test
    public void classListIsReadWithNestedItemsAndWorkshopsFollowTheGymSetting() throws Exception {
        // ResultCount says 2 and two classes are sent; class 12 carries the Enrollment schedule
        // type.
        String reply = "<GetClassesResult><Status>Success</Status><ErrorCode>200</ErrorCode>"
                + "<ResultCount>2</ResultCount><Classes>" + clazz(11, "Class") + clazz(12, "Enrollment")
                + "</Classes></GetClassesResult>";

        // The gym info (none configured here) does not enable workshops: the enrollment class is dropped.
        GetClassesResponse response = new AsyncGetClassesRequest("t", mgr, new Date())
                .parseResponse(envelope(reply));

        assertTrue(response.isSuccess());
        assertEquals(Integer.valueOf(2), response.getResultCount());
        // The count comes from the ResultCount tag, not from the list: 2 is reported while only
        // class 11 survives the filter.
        assertEquals(1, response.getClasses().size());
        ClassData data = response.getClasses().get(0);
        assertEquals(Integer.valueOf(11), data.getId());
        assertEquals(Integer.valueOf(20), data.getMaxCapacity());
        assertFalse(data.getIsCanceled());
        assertEquals(date("2030-05-06T09:30:00"), data.getStartDateTime());
        assertEquals("Yoga", data.getClassDescription().getName());
        assertEquals(Long.valueOf(7), data.getStaff().getId());
        assertEquals("http://img/7.png", data.getStaff().getImageUrl());
        assertEquals("Main", data.getLocation().getName());
    }

    /**
     * A failed login keeps its status and message, and its client stays null because the reply has
     * no Client element.
     */
    @Test
    public void failedStatusIsReadAndBookingMessagesReachTheModel() throws Exception {
        ValidateLoginResponse login = new AsyncValidateLoginRequest("t", mgr, "u", "p").parseResponse(envelope(
                "<ValidateLoginResult><Status>InvalidCredentials</Status><ErrorCode>104</ErrorCode>"
                        + "<Message>Invalid username or password.</Message></ValidateLoginResult>"));
        assertFalse(login.isSuccess());
        assertEquals("InvalidCredentials", login.getStatus());
        assertEquals("Invalid username or password.", login.getMessage());
        assertNull(login.getClient());

        // The client's Action of Failed puts class 11 into the failed list, and its
        // no-available-payments message is what hasNeedsPaymentError() recognises.
        List<ClassData> failed = new AsyncAddClientsToClassesRequest("t", mgr, "c1", new Integer[] {11})
                .parseResponse(envelope("<AddClientsToClassesResult><Status>FailedAction</Status><Classes>"
                        + "<Class><ID>11</ID><Clients><Client><ID>c1</ID><Action>Failed</Action>"
                        + "<Messages><string>ClientID c1 has no available payments for ClassID 11</string>"
                        + "</Messages></Client></Clients></Class></Classes></AddClientsToClassesResult>"))
                .getClassesWithFailedAction();
        assertEquals(1, failed.size());
        assertTrue(failed.get(0).hasNeedsPaymentError());
    }

    @Test
    public void stringListsAndTimeListsAreRead() throws Exception {
        // A list of string elements is read in document order into plain strings.
        assertEquals(Arrays.asList("AddressLine1", "BirthDate"),
                new AsyncGetRequiredClientFieldsRequest("t", mgr).parseResponse(envelope(
                        "<GetRequiredClientFieldsResult><Status>Success</Status><RequiredClientFields>"
                                + "<string>AddressLine1</string><string>BirthDate</string>"
                                + "</RequiredClientFields></GetRequiredClientFieldsResult>"))
                        .getRequiredClientFields());

        // A Times list of dateTime elements yields time objects; only the first is checked against
        // the sent value.
        assertEquals(date("2030-05-06T10:15:00"),
                new AsyncGetActiveSessionTimesRequest("t", mgr, 4, new Date(), new Date()).parseResponse(envelope(
                        "<GetActiveSessionTimesResult><Status>Success</Status><Times>"
                                + "<dateTime>2030-05-06T10:15:00</dateTime></Times></GetActiveSessionTimesResult>"))
                        .getTimes().get(0).getDateTime());
    }

    @Test
    public void sqlRowSetsAreRead() throws Exception {
        // Each row carries only one of the two date fields, so reading must not need both.
        GetWaitlistEntriesResponse waitlist = new AsyncGetWaitlistEntriesSQLRequest("t", mgr).parseResponse(
                envelope("<SelectDataXmlResult><Status>Success</Status><Results>"
                        + "<Row><ID>501</ID><Position>1</Position><ClientID>c1</ClientID>"
                        + "<StartDateTime>2030-05-06T09:30:00</StartDateTime></Row>"
                        + "<Row><ID>502</ID><Position>2</Position><ClientID>c1</ClientID>"
                        + "<RequestDateTime>2030-05-01T08:00:00.123</RequestDateTime></Row>"
                        + "</Results></SelectDataXmlResult>"));
        // Sorted by position, highest first.
        assertEquals(Long.valueOf(502), waitlist.getWaitlistEntries().get(0).getID());
        // Entry 502 comes first because position 2 sorts above position 1; its request time was
        // sent with .123 seconds, and equality with date() shows that fraction is not kept.
        assertEquals(date("2030-05-01T08:00:00"), waitlist.getWaitlistEntries().get(0).getRequestDateTime());
        assertEquals(date("2030-05-06T09:30:00"), waitlist.getWaitlistEntries().get(1).getStartDateTime());
    }

    @Test
    public void bookingFailuresWithoutAFailedClassGiveTheGeneralMessage() throws Exception {
        // No Classes element follows, so no class can hold a failed action.
        String failure = "<Status>InvalidParameters</Status><ErrorCode>201</ErrorCode>";
        // Both booking requests, class and enrollment, map a failure without a failed class to the
        // general empty_message resource.
        assertEquals(R.string.empty_message, new AsyncAddClientsToClassesRequest("t", mgr, "c1", new Integer[] {11})
                .parseResponse(envelope("<AddClientsToClassesResult>" + failure + "</AddClientsToClassesResult>"))
                .getHumanizedMessageResource());
        assertEquals(R.string.empty_message, new AsyncAddClientsToEnrollmentsRequest("t", mgr, "c1", 11, new Date())
                .parseResponse(envelope("<AddClientsToEnrollmentsResult>" + failure + "</AddClientsToEnrollmentsResult>"))
                .getHumanizedMessageResource());
    }
}

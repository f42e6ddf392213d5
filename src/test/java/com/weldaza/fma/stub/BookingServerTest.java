package com.weldaza.fma.stub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.weldaza.fma.R;
import com.weldaza.fma.exception.ApplicationException;
import com.weldaza.fma.model.AddClientsToClassesResponse;
import com.weldaza.fma.model.AddClientsToEnrollmentsResponse;
import com.weldaza.fma.model.AddOrUpdateAppointmentsResponse;
import com.weldaza.fma.model.AddOrUpdateClientResponse;
import com.weldaza.fma.model.BaseMindBodyResponse;
import com.weldaza.fma.model.CheckoutShoppingCartResponse;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.ClassSchedule;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Program;
import com.weldaza.fma.model.SaleItem;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Service;
import com.weldaza.fma.model.Time;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToEnrollmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateAppointmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.server.api.xml.AsyncCheckoutShoppingCartRequest;
import com.weldaza.fma.server.api.xml.AsyncGetAcceptedCardTypeRequest;
import com.weldaza.fma.server.api.xml.AsyncGetActiveSessionTimesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetBookableItemsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientAccountBalancesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientServicesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetClientsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetEnrollmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetLiabilityInfoSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncGetProgramsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetPurchasesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetRequiredClientFieldsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetServicesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.server.api.xml.AsyncRemoveClientFromClassRequest;
import com.weldaza.fma.server.api.xml.AsyncRemoveWaitlistRequest;
import com.weldaza.fma.server.api.xml.AsyncSendNewPasswordRequest;
import com.weldaza.fma.server.api.xml.AsyncValidateLoginRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's SOAP requests, one family per test, against the stub booking API working on the seed
 * (gym 2001: site 5001, location 1). Class ids are schedule * 100 + 50 + day offset: 1151 is
 * tomorrow's Morning Yoga, 1351 tomorrow's full Spin Express, 15xx the Kettlebell workshop sessions.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingServerTest extends StubServerTestBase {

    @Before
    public void pickGym() throws Exception {
        selectGym("2001");
    }

    @Test
    public void loginNewPasswordAndNewAccount() throws Exception {
        Client jane = login("JANE@example.com", "janepass1");
        assertEquals("100001", jane.getId());
        assertEquals(50.0, jane.getAccountBalance(), 0.001);
        try {
            login("jane@example.com", "wrong-password");
            fail("wrong password accepted");
        } catch (ApplicationException expected) {
            assertTrue(expected.getErrorCode().endsWith(".InvalidCredentials"));
        }

        assertTrue(new AsyncSendNewPasswordRequest("SendNewPassword", mgr, "john@example.com").syncExecute().isSuccess());
        BaseMindBodyResponse unknown = new AsyncSendNewPasswordRequest("SendNewPassword", mgr, "nobody@example.com").syncExecute();
        assertFalse(unknown.isSuccess());
        assertTrue(unknown.getMessage().contains("nobody@example.com"));

        List<String> required = new AsyncGetRequiredClientFieldsRequest("", mgr).syncExecute().getRequiredClientFields();
        assertEquals(Arrays.asList("AddressLine1", "City", "PostalCode", "MobilePhone"), required);
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("Username", "new@example.com");
        fields.put("Email", "");
        fields.put("Password", "newpass1");
        fields.put("ConfirmPassword", "newpass1");
        fields.put("FirstName", "Nora");
        fields.put("LastName", "New");
        fields.put("AddressLine1", "1 Main St");
        fields.put("PostalCode", "02110");
        fields.put("MobilePhone", "6175550199");
        fields.put("LiabilityRelease", "true");
        AddOrUpdateClientResponse missing = new AsyncAddOrUpdateClientRequest("AddOrUpdateClientRequest", mgr, null,
                new HashMap<String, String>(fields)).syncExecute();
        assertFalse(missing.isSuccess());
        assertEquals("City is required.", missing.getClient().getMessages().get(0));
        assertEquals(R.string.profile_updatemyinfo_error_humanized_error, missing.getHumanizedMessageResource());

        fields.put("City", "Boston");
        AddOrUpdateClientResponse added = new AsyncAddOrUpdateClientRequest("AddOrUpdateClientRequest", mgr, null,
                new HashMap<String, String>(fields)).syncExecute();
        assertTrue(added.isSuccess());
        assertEquals("100005", added.getClient().getId());
        assertEquals("new@example.com", login("new@example.com", "newpass1").getEmail());
        assertFalse(new AsyncAddOrUpdateClientRequest("AddOrUpdateClientRequest", mgr, null,
                new HashMap<String, String>(fields)).syncExecute().isSuccess());
    }

    @Test
    public void classesBookingsAndWaitlist() throws Exception {
        List<ClassData> tomorrow = new AsyncGetClassesRequest("GetClasses", mgr, day(1)).syncExecute().getClasses();
        ClassData yoga = find(tomorrow, 1151), spin = find(tomorrow, 1351);
        assertTrue(yoga.getIsAvailable());
        assertEquals(Integer.valueOf(0), yoga.getTotalBooked());
        assertEquals(spin.getMaxCapacity(), spin.getTotalBooked());
        assertTrue(spin.getIsWaitlistAvailable());
        assertTrue(find(new AsyncGetClassesRequest("GetClasses", mgr, day(2)).syncExecute().getClasses(), 1252)
                .getIsCanceled());

        // John holds nothing for group classes: the server answers with the app's no-payment message.
        AddClientsToClassesResponse unpaid = new AsyncAddClientsToClassesRequest("AddClientsToClasses", mgr, "100002",
                new Integer[]{1151}).syncExecute();
        assertFalse(unpaid.isSuccess());
        assertEquals(1, unpaid.getClassesWithNeedsPaymentError().size());
        assertEquals(R.string.class_error_no_payment_options, unpaid.getHumanizedMessageResource());

        login("jane@example.com", "janepass1");
        assertTrue(new AsyncAddClientsToClassesRequest("AddClientsToClasses", mgr, "100001", new Integer[]{1151})
                .syncExecute().isSuccess());
        assertNotNull(new AsyncGetClassVisitsRequest("GetClassVisits", mgr, 1151).syncExecute().getVisit("100001"));
        assertTrue(hasClassVisit(new AsyncGetVisitsRequest("GetVisits", mgr, "100001", day(1)).syncExecute().getVisits(), 1151));
        AddClientsToClassesResponse again = new AsyncAddClientsToClassesRequest("AddClientsToClasses", mgr, "100001",
                new Integer[]{1151}).syncExecute();
        assertEquals(R.string.class_error_client_already_booked, again.getHumanizedMessageResource());

        assertTrue(new AsyncRemoveClientFromClassRequest("RemoveClientFromClass", mgr, "100001", 1151, false)
                .syncExecute().isSuccess());
        assertNull(new AsyncGetClassVisitsRequest("GetClassVisits", mgr, 1151).syncExecute().getVisit("100001"));

        // The full class takes Jane on its waitlist, behind the seeded entry; removing it empties hers.
        assertTrue(new AsyncAddClientsToClassesRequest("AddClientsToClasses", mgr, "100001", new Integer[]{1351}, true)
                .syncExecute().isSuccess());
        List<WaitlistEntry> entries = new AsyncGetWaitlistEntriesSQLRequest("Waitlist", mgr).syncExecute()
                .getWaitlistEntries();
        assertEquals(1, entries.size());
        assertEquals(Integer.valueOf(1351), entries.get(0).getClassID());
        assertEquals(Integer.valueOf(2), entries.get(0).getPosition());
        assertTrue(new AsyncRemoveWaitlistRequest("RemoveWaitlist", mgr, String.valueOf(entries.get(0).getID()))
                .syncExecute().isSuccess());
        assertTrue(new AsyncGetWaitlistEntriesSQLRequest("Waitlist", mgr).syncExecute().getWaitlistEntries().isEmpty());
    }

    @Test
    public void appointmentsFromStaffAvailability() throws Exception {
        // Alex (601) works 9-12 tomorrow and has Jane's 9:00 session: the first free hour is at 10.
        List<ScheduleItem> items = new AsyncGetBookableItemsRequest("GetBookableItems", mgr, 71, day(1))
                .syncExecute().getScheduleItems();
        ScheduleItem first = items.get(0);
        assertEquals(Long.valueOf(601), first.getStaff().getId());
        assertEquals(at(1, 10, 0), first.getStartDateTime());
        List<Time> times = new AsyncGetActiveSessionTimesRequest("GetActiveSessionTimes", mgr, 71, at(1, 10, 0),
                at(1, 11, 0)).syncExecute().getTimes();
        assertEquals(at(1, 10, 0), times.get(0).getDateTime());

        AddOrUpdateAppointmentsResponse booked = new AsyncAddOrUpdateAppointmentsRequest("AddOrUpdateAppointments",
                mgr, "100001", 601L, 71, at(1, 10, 0), "Knees").syncExecute();
        assertTrue(booked.isSuccess());
        assertEquals(at(1, 11, 0), new AsyncGetBookableItemsRequest("GetBookableItems", mgr, 71, day(1))
                .syncExecute().getScheduleItems().get(0).getStartDateTime());
        assertTrue(hasAppointment(new AsyncGetVisitsRequest("GetVisits", mgr, "100001", day(1)).syncExecute().getVisits()));

        AddOrUpdateAppointmentsResponse taken = new AsyncAddOrUpdateAppointmentsRequest("AddOrUpdateAppointments",
                mgr, "100001", 601L, 71, at(1, 10, 0), "").syncExecute();
        assertEquals(R.string.class_error_client_already_booked, taken.getHumanizedMessageResource());
        AddOrUpdateAppointmentsResponse unpaid = new AsyncAddOrUpdateAppointmentsRequest("AddOrUpdateAppointments",
                mgr, "100002", 603L, 71, at(1, 14, 0), "").syncExecute();
        assertFalse(unpaid.isSuccess());
        assertEquals(R.string.appointment_no_payment, unpaid.getHumanizedMessageResource());
    }

    @Test
    public void workshopsEnrolment() throws Exception {
        ClassSchedule kettlebells = null;
        for (ClassSchedule s : new AsyncGetEnrollmentsRequest("GetEnrollments", mgr, day(0)).syncExecute().getEnrollments()) {
            if (s.getId() == 15) {
                kettlebells = s;
            }
        }
        assertTrue(kettlebells.getIsAvailable());

        AddClientsToEnrollmentsResponse unpaid = new AsyncAddClientsToEnrollmentsRequest("AddClientsToEnrollments",
                mgr, "100002", 15, day(0)).syncExecute();
        assertFalse(unpaid.isSuccess());
        assertEquals(R.string.class_error_no_payment_options, unpaid.getHumanizedMessageResource());

        assertTrue(new AsyncAddClientsToEnrollmentsRequest("AddClientsToEnrollments", mgr, "100001", 15, day(0))
                .syncExecute().isSuccess());
        int sessions = 0;
        for (Visit v : new AsyncGetVisitsRequest("GetVisits", mgr, "100001", day(0), day(31)).syncExecute().getVisits()) {
            if (v.getClassID() != null && v.getClassID() / 100 == 15) {
                sessions++;
            }
        }
        assertTrue(sessions >= 6);
        assertEquals(R.string.class_error_client_already_booked, new AsyncAddClientsToEnrollmentsRequest(
                "AddClientsToEnrollments", mgr, "100001", 15, day(0)).syncExecute().getHumanizedMessageResource());
    }

    @Test
    public void checkoutPaysAndAddsWhatWasBought() throws Exception {
        List<Service> services = new AsyncGetServicesRequest("GetServices", mgr, new String[]{"21"}).syncExecute()
                .getServices();
        List<Service> dropIn = Collections.singletonList(service(services, "801"));
        List<Service> pass = Collections.singletonList(service(services, "802"));

        login("john@example.com", "johnpass1");
        CheckoutShoppingCartResponse declined = new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart", mgr,
                "4111111111111112", "12", "2030", dropIn, "19.44").syncExecute();
        assertFalse(declined.isSuccess());
        assertTrue(declined.getMessage().startsWith("Card Authorization Failed"));
        CheckoutShoppingCartResponse paid = new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart", mgr,
                "4111 1111 1111 1111", "12", "2030", dropIn, "19.44").syncExecute();
        assertTrue(paid.getMessage(), paid.isSuccess());
        assertTrue(new AsyncAddClientsToClassesRequest("AddClientsToClasses", mgr, "100002", new Integer[]{1151})
                .syncExecute().isSuccess());
        List<SaleItem> bought = new AsyncGetPurchasesRequest("GetPurchases", mgr, "100002", day(0), day(0))
                .syncExecute().getSaleItems();
        assertEquals("Drop-in Class", bought.get(0).getDescription());

        // Jane: balance 50.00 first, the rest (101.20) on her stored Visa ending 1111.
        login("jane@example.com", "janepass1");
        assertTrue(new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart", mgr, "1111", pass, "151.20", true)
                .syncExecute().isSuccess());
        assertEquals(0.0, new AsyncGetClientAccountBalancesRequest("Balances", mgr, "100001").syncExecute()
                .getClient().getAccountBalance(), 0.001);
        assertFalse(new AsyncCheckoutShoppingCartRequest("CheckoutShoppingCart", mgr, "9999", pass, "151.20")
                .syncExecute().isSuccess());
    }

    @Test
    public void profileReads() throws Exception {
        login("jane@example.com", "janepass1");
        Client withCard = new AsyncGetClientsRequest("GetClients", mgr, "100001", true).syncExecute().getClient();
        assertEquals("1111", withCard.getClientCreditCard().getLastFour());
        Client plain = new AsyncGetClientsRequest("GetClients", mgr, "100001", false).syncExecute().getClient();
        assertNull(plain.getClientCreditCard());
        assertEquals("http://127.0.0.1:18080/images/client_100001.png", plain.getPhotoURL());

        List<Program> programs = new AsyncGetProgramsRequest("GetPrograms", mgr, true).syncExecute().getPrograms();
        List<Integer> ids = new ArrayList<Integer>();
        for (Program p : programs) {
            ids.add(p.getId());
        }
        assertEquals(Arrays.asList(21, 22, 23), ids);
        assertEquals(3, new AsyncGetClientServicesRequest("GetClientServices", mgr, "100001", day(0), programs)
                .syncExecute().getClientServices().size());
        assertEquals(3, new AsyncGetPurchasesRequest("GetPurchases", mgr, "100001", day(-60), day(0)).syncExecute()
                .getSaleItems().size());
        List<Visit> past = new AsyncGetVisitsRequest("GetVisits", mgr, "100001", day(-7), day(-1)).syncExecute().getVisits();
        assertTrue(hasClassVisit(past, 1147) && hasClassVisit(past, 1245));
        assertEquals(Arrays.asList("Visa", "MasterCard", "AmericanExpress"),
                new AsyncGetAcceptedCardTypeRequest("GetServices", mgr).syncExecute().getCards());
        assertTrue(new AsyncGetLiabilityInfoSQLRequest("Liability", mgr).syncExecute().getLiabilityInfo().isEnabled());

        // Wrong source credentials are refused on every call.
        mgr.getGymInfo().getContact().setSourcepass("not-the-password");
        try {
            new AsyncGetClientsRequest("GetClients", mgr, "100001", false).syncExecute();
            fail("wrong source credentials accepted");
        } catch (ApplicationException expected) {
            assertTrue(expected.getErrorCode().endsWith(".InvalidCredentials"));
        }
    }

    private static ClassData find(List<ClassData> classes, int id) {
        for (ClassData c : classes) {
            if (c.getId() == id) {
                return c;
            }
        }
        throw new AssertionError("no class " + id + " in " + classes);
    }

    private static Service service(List<Service> services, String id) {
        for (Service s : services) {
            if (id.equals(s.getServiceID())) {
                return s;
            }
        }
        throw new AssertionError("no service " + id);
    }

    private static boolean hasClassVisit(List<Visit> visits, int classId) {
        for (Visit v : visits) {
            if (v.getClassID() != null && v.getClassID() == classId) {
                return true;
            }
        }
        return false;
    }

    private static boolean hasAppointment(List<Visit> visits) {
        for (Visit v : visits) {
            if (v.getAppointmentID() != null && v.getAppointmentID() > 0) {
                return true;
            }
        }
        return false;
    }
}

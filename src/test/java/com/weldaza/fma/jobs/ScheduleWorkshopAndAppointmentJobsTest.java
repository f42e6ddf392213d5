/*
 * Drives the Schedule tab's workshop and appointment screens from a launcher login. It checks the
 * screens, the calendar insert intents and the stub server's records, read back with the app's
 * request classes. Some tests first swap part of the servers' seed to reach a case, such as a gym
 * without mobile sign-up or a slot with no staff. Times and session ids are rebuilt from the
 * current day by at and firstWorkshopSession, so the checks hold on any run date.
 * openSlotsTomorrow gathers the taps that reach tomorrow's slots of one appointment type.
 */
package com.weldaza.fma.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.ScheduleItem;
import com.weldaza.fma.model.Visit;
import com.weldaza.fma.model.views.ReservationCellInfo;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToEnrollmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateAppointmentsRequest;
import com.weldaza.fma.server.api.xml.AsyncGetVisitsRequest;
import com.weldaza.fma.views.fragments.ScheduleAppointmentDetailFragment;
import com.weldaza.fma.views.fragments.ScheduleAppointmentItemsFragment;
import com.weldaza.fma.views.fragments.ScheduleEnrollmentDetail;
import com.weldaza.fma.views.fragments.ScheduleMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Jobs of issue 8, the Schedule tab's workshops and appointments, from the launcher as a client of
 * the stub servers: a workshop's detail, enrolment and device calendar; booking an appointment in a
 * day's free slot.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleWorkshopAndAppointmentJobsTest extends ScheduleJobsBase {

    @Test
    public void showsAWorkshopAndEnrolsInIt() throws Exception {
        installCalendarApp();
        login("jane@example.com", "janepass1");
        click(R.id.schedule_menu_workshops);
        tapRow("Intro to Kettlebells");
        assertTrue(top() instanceof ScheduleEnrollmentDetail);
        assertEquals("Intro to Kettlebells", text(R.id.class_title));
        assertTrue("the title can be read", ((TextView) view(R.id.title)).getTextScaleX() > 0);
        assertEquals("Jordan Lee", text(R.id.class_instructor));
        // The workshop meets on two weekdays, so the days box holds two children.
        assertEquals("Tuesday and Thursday", 2, ((ViewGroup) view(R.id.enrollment_days)).getChildCount());
        assertEquals(string(R.string.enrollment_book_workshop), text(R.id.class_button));
        click(R.id.class_button);
        // A single tap on the button books the workshop; one confirmation closes the message, and
        // the calendar insert follows.
        assertEquals("You are booked for Intro to Kettlebells.", message());
        answer(DialogInterface.BUTTON_POSITIVE);

        assertEquals("Intro to Kettlebells", app.asked(Intent.ACTION_INSERT).getStringExtra("title"));
        // After enrolling, the app returns to the Schedule's main list.
        assertTrue(top() instanceof ScheduleMain);
        assertTrue(booked(firstWorkshopSession()));
        // The server's refusals have the app's own messages: enrolled already, and no payment (John).
        assertEquals(R.string.class_error_client_already_booked, new AsyncAddClientsToEnrollmentsRequest(
                "AddClientsToEnrollments", credentials(), "100001", 15, day(0).getTime()).syncExecute()
                .getHumanizedMessageResource());
        assertEquals(R.string.class_error_no_payment_options, new AsyncAddClientsToEnrollmentsRequest(
                "AddClientsToEnrollments", credentials(), "100002", 15, day(0).getTime()).syncExecute()
                .getHumanizedMessageResource());
    }

    @Test
    public void addsAWorkshopToTheCalendarWhereTheGymTakesNoMobileSignUp() throws Exception {
        // Replacing the seed's allow_mobile_signup value turns mobile sign-up off for the gym, so
        // the workshop button offers only to add the workshop to the calendar.
        startServersWithSeed("allow_mobile_signup=\"1\"", "allow_mobile_signup=\"0\"");
        installCalendarApp();
        login("jane@example.com", "janepass1");
        click(R.id.schedule_menu_workshops);
        tapRow("Intro to Kettlebells");
        assertEquals(string(R.string.class_add_to_calendar), text(R.id.class_button));
        assertTrue(view(R.id.class_button).isEnabled());
        click(R.id.class_button);

        Intent event = app.asked(Intent.ACTION_INSERT);
        assertEquals("Intro to Kettlebells", event.getStringExtra("title"));
        // The event must begin at the first session's start as the server records it.
        assertEquals(start(firstWorkshopSession()), event.getLongExtra("beginTime", 0));
        assertTrue(top() instanceof ScheduleMain);
    }

    @Test
    public void booksAnAppointmentInADaysFreeSlot() throws Exception {
        installCalendarApp();
        login("jane@example.com", "janepass1");
        click(R.id.schedule_menu_appointments);
        tapRow("Personal Training");
        tapRow("Personal Training 60");
        assertTrue(top() instanceof ScheduleAppointmentItemsFragment);
        click(R.id.navigation_right);
        assertEquals(title(1), text(R.id.title));
        ListView slots = ((ListFragment) top()).getListView();
        for (int i = 0; i < slots.getCount(); i++) {
            // Every row without an item must be disabled, so only rows that carry a slot take a
            // tap.
            assertTrue("only slots take a tap", slots.getItemAtPosition(i) != null || !slots.getAdapter().isEnabled(i));
        }
        // Alex is free from 10:00 tomorrow, after Jane's seeded 9:00 session.
        tapRow("Alex Rivera");
        assertTrue(top() instanceof ScheduleAppointmentDetailFragment);
        assertEquals("Personal Training 60", text(R.id.appointment_title));
        assertTrue(view(R.id.appointment_button).isEnabled());

        // Option 2 is the start time: one step on its wheel moves it from 10:00 to 10:15, the
        // begin time checked below.
        tapOption(2);
        stepWheel(R.id.wheel);
        app.click(app.dialog().findViewById(R.id.ok));
        // Option 4 opens the note editor; after OK, its row still reads the edit-note label rather
        // than the note.
        tapOption(4);
        ((EditText) app.dialog().findViewById(R.id.editor)).setText("Knee rehab");
        app.click(app.dialog().findViewById(R.id.ok));
        assertEquals(string(R.string.appointment_edit_note),
                ((ReservationCellInfo) ((ListView) view(android.R.id.list)).getItemAtPosition(4)).getText());
        click(R.id.appointment_button);
        assertTrue(message(), message().startsWith("Your Personal Training 60 appointment is booked."));
        answer(DialogInterface.BUTTON_POSITIVE);

        // at(1, 10, 15) is tomorrow at 10:15:00.000 local time, so it matches the server's start
        // to the millisecond.
        long at1015 = at(1, 10, 15);
        assertEquals(at1015, app.asked(Intent.ACTION_INSERT).getLongExtra("beginTime", 0));
        // The booking counts only if one of the client's visits tomorrow has both that start and
        // the appointment type's name.
        boolean booked = false;
        for (Visit v : new AsyncGetVisitsRequest("GetVisits", credentials(), "100001", day(1).getTime())
                .syncExecute().getVisits()) {
            booked |= v.getStartDateTime().getTime() == at1015 && "Personal Training 60".equals(v.getName());
        }
        assertTrue(booked);
        // The server's refusals have the app's own messages: the slot taken, and no payment (John).
        assertEquals(R.string.class_error_client_already_booked, new AsyncAddOrUpdateAppointmentsRequest(
                "AddOrUpdateAppointments", credentials(), "100001", 601L, 71, new Date(at1015), "").syncExecute()
                .getHumanizedMessageResource());
        assertEquals(R.string.appointment_no_payment, new AsyncAddOrUpdateAppointmentsRequest(
                "AddOrUpdateAppointments", credentials(), "100002", 603L, 71, new Date(at(1, 14, 0)), "")
                .syncExecute().getHumanizedMessageResource());
    }

    /** The first session of the seeded Tuesday and Thursday workshop that runs from day 3. */
    private static int firstWorkshopSession() {
        // Sessions run on Tuesdays and Thursdays from day 3, so the loop walks from day 3 to the
        // first such weekday, at most four days on. The id is 1550 plus that offset: a Wednesday
        // on day 3 gives d 4 and id 1554.
        int d = 3;
        while (day(d).get(Calendar.DAY_OF_WEEK) != Calendar.TUESDAY
                && day(d).get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) {
            d++;
        }
        return 1550 + d;
    }

    private static long at(int offset, int hour, int minute) {
        // The day is moved from now, then the time of day is replaced and seconds and milliseconds
        // zeroed, so equal inputs give equal millis on every call.
        Calendar c = day(offset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    @Test
    public void aDayLeftWhileItLoadsIsLoadedOnReturn() {
        login("jane@example.com", "janepass1");
        openSlotsTomorrow();
        // The tap goes to the view itself with no settle before leaving, so the screen is left
        // while the next day loads; on return the navigator must show day 2.
        view(R.id.navigation_right).performClick();
        app.leaveAndReturn();
        assertEquals(title(2), text(R.id.title));
        ListView slots = ((ListFragment) top()).getListView();
        Calendar slot = Calendar.getInstance();
        int found = 0;
        // Every slot present must start on day 2, and found > 0 keeps the check from passing on an
        // empty list.
        for (int i = 0; i < slots.getCount(); i++) {
            if (slots.getItemAtPosition(i) != null) {
                slot.setTime(((ScheduleItem) slots.getItemAtPosition(i)).getStartDateTime());
                assertEquals(day(2).get(Calendar.DAY_OF_YEAR), slot.get(Calendar.DAY_OF_YEAR));
                found++;
            }
        }
        assertTrue(found > 0);
    }

    @Test
    public void theStartTimeWheelOffersTheTimesLoadedOnReturn() throws Exception {
        login("jane@example.com", "janepass1");
        openSlotsTomorrow();
        tapRow("Alex Rivera");
        tapOption(2);
        app.click(app.dialog().findViewById(R.id.ok));
        // Booked meanwhile, 11:00 leaves Alex's slot only its 10:00 start.
        new AsyncAddOrUpdateAppointmentsRequest("AddOrUpdateAppointments", credentials(), "100001", 601L, 71,
                new Date(at(1, 11, 0)), "").syncExecute();
        // Leaving and returning must reload the times, so the wheel, stepped once, reads 10:00,
        // the only start left.
        app.leaveAndReturn();
        tapOption(2);
        stepWheel(R.id.wheel);
        app.click(app.dialog().findViewById(R.id.ok));
        assertEquals(DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(at(1, 10, 0))),
                ((ReservationCellInfo) ((ListView) view(android.R.id.list)).getItemAtPosition(2)).getText());
    }

    @Test
    public void aSlotWithNoStaffIsNotOfferedForBooking() throws Exception {
        // Sam's availability names no staff member the server knows: its slots come without staff.
        startServersWithSeed("<availability staff=\"603\"", "<availability staff=\"0\"");
        login("jane@example.com", "janepass1");
        openSlotsTomorrow();
        DateFormat time = DateFormat.getTimeInstance(DateFormat.SHORT);
        // The slot row carries no staff name, so it is found by its time range text, formatted in
        // the short time style the app uses.
        tapRow(time.format(new Date(at(1, 14, 0))) + " - " + time.format(new Date(at(1, 15, 0))));
        assertTrue(top() instanceof ScheduleAppointmentDetailFragment);
        // The slot opens, but with no staff to book with, the booking button is disabled.
        assertFalse(view(R.id.appointment_button).isEnabled());
    }

    /** From the Schedule, opens the Personal Training 60 slots of tomorrow. */
    private void openSlotsTomorrow() {
        // Program, then appointment type, then one day forward: the slots list shows tomorrow.
        click(R.id.schedule_menu_appointments);
        tapRow("Personal Training");
        tapRow("Personal Training 60");
        click(R.id.navigation_right);
    }
}

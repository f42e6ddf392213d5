/*
 * Logs in from the launcher through the shared base and drives the Schedule tab's classes as a
 * user would. Each test checks both the screen and the stub server's records, which it reads back
 * with the app's own request classes. Every test starts from freshly started servers, so bookings
 * made in one test never reach another. openClass pages forward the given number of days before
 * tapping the class with that seed id. Dialogs are answered in the order the app raises them, so
 * each answer call must match the dialog the previous step opened.
 */
package com.weldaza.fma.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.weldaza.fma.R;
import com.weldaza.fma.model.WaitlistEntry;
import com.weldaza.fma.server.api.xml.AsyncAddClientsToClassesRequest;
import com.weldaza.fma.server.api.xml.AsyncGetWaitlistEntriesSQLRequest;
import com.weldaza.fma.views.fragments.GetClassesFragment;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;
import com.weldaza.fma.views.fragments.ScheduleMain;
import com.weldaza.fma.views.fragments.ScheduleStaffInfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * Jobs of issue 8, the Schedule tab's classes, from the launcher as a client of the stub servers:
 * browsing, a class's detail, signing up once and for a recurring series (with the device calendar),
 * the waitlist and cancelling; then the refusals those jobs handle (no payment, late cancel). The
 * full class's waitlist is the third.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest extends ScheduleJobsBase {

    @Test
    public void browsesTheDaysClassesAppointmentTypesAndWorkshops() {
        login("jane@example.com", "janepass1");
        assertTrue(top() instanceof ScheduleMain);
        // title(0) builds today's heading the way the navigator shows it, weekday then the medium
        // date, so the check follows the device locale.
        assertEquals(title(0), text(R.id.title));
        assertTrue(rowIds().contains(1150));
        click(R.id.navigation_right);
        assertEquals(title(1), text(R.id.title));
        assertTrue(rowIds().containsAll(Arrays.asList(1151, 1351, 1751)));
        click(R.id.navigation_left);
        assertTrue(rowIds().contains(1150));
        clickActionBar(R.id.schedule_calendar);
        // pickDate moves the calendar dialog forward, up to three months, until the target month
        // shows, then taps the day.
        pickDate(3);
        assertEquals(title(3), text(R.id.title));
        assertTrue(rowIds().contains(1153));

        // Appointment types come grouped by program: a program opens its types.
        click(R.id.schedule_menu_appointments);
        assertEquals(View.GONE, view(R.id.schedule_navigation).getVisibility());
        tapRow("Personal Training");
        assertTrue(app.screen(), app.screen().contains("Personal Training 60"));
        assertTrue(app.screen(), app.screen().contains("Fitness Assessment 30"));

        click(R.id.schedule_menu_workshops);
        assertTrue(app.screen(), app.screen().contains("Intro to Kettlebells"));
    }

    @Test
    public void showsAClassPagesTheDayOpensTheInstructorAndShares() {
        login("jane@example.com", "janepass1");
        openClass(1, 1151);
        // The header shows the class's start time; a text scale above zero means the header is not
        // squeezed to nothing.
        assertTrue(text(R.id.title).startsWith("7:00"));
        assertTrue("the title can be read", ((TextView) view(R.id.title)).getTextScaleX() > 0);
        assertEquals("Morning Yoga", text(R.id.class_title));
        // The day of the month is zero-padded to two digits, so day 5 reads 05.
        assertEquals(String.format("%02d", day(1).get(Calendar.DAY_OF_MONTH)), text(R.id.class_date_day));
        String detail = text(R.id.class_detail);
        assertTrue(detail, detail.contains("Duration: 60 min") && detail.contains("Location: Harbor Fitness Downtown")
                && detail.contains("A calm hour of stretching"));
        assertEquals("0 of 20 booked", text(R.id.class_total_booked));

        // Paging on the detail moves to the neighbouring class and back again.
        click(R.id.navigation_right);
        assertEquals("Members Pilates", text(R.id.class_title));
        click(R.id.navigation_left);
        assertEquals("Morning Yoga", text(R.id.class_title));

        clickActionBar(R.id.schedule_share);
        // The share text begins with the class name and length, then a newline.
        String shared = app.asked(Intent.ACTION_SEND).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith("Morning Yoga - 60 min\n"));

        assertEquals("Alex Rivera", text(R.id.class_instructor));
        click(R.id.instructor_pic);
        assertTrue(top() instanceof ScheduleStaffInfoFragment);
        assertEquals("Alex Rivera", text(R.id.staff_name));
    }

    @Test
    public void signsUpForAClassOnceAndAddsItToTheCalendar() throws Exception {
        installCalendarApp();
        login("jane@example.com", "janepass1");
        openClass(1, 1151);
        click(R.id.class_button);
        click(R.id.class_reservation_single);
        assertEquals(string(R.string.dialog_now_you_registered_message), message());
        // Two confirmations follow the registration; the positive answer to the second is followed
        // by the calendar insert checked below.
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);

        Intent event = app.asked(Intent.ACTION_INSERT);
        assertEquals("Morning Yoga", event.getStringExtra("title"));
        // The event must begin at the class start the server holds, in milliseconds.
        assertEquals(start(1151), event.getLongExtra("beginTime", 0));
        assertTrue(top() instanceof ScheduleClassDetail);
        // Once booked, the same button becomes the cancel button.
        assertEquals(string(R.string.class_cancel_button), text(R.id.class_button));
        assertTrue(booked(1151));
        // Signing up again: the server's "already booked" refusal has the app's own message.
        assertEquals(R.string.class_error_client_already_booked, new AsyncAddClientsToClassesRequest(
                "AddClientsToClasses", credentials(), "100001", new Integer[]{1151}).syncExecute()
                .getHumanizedMessageResource());
    }

    @Test
    public void signsUpForARecurringSeriesPickedOnTheCalendar() throws Exception {
        installCalendarApp();
        login("jane@example.com", "janepass1");
        openClass(1, 1751);
        click(R.id.class_button);
        // Option 0 sets the repeat interval, and after one step of the second wheel the screen
        // reads Every 2 weeks; options 2 and 3 are the start and end dates.
        tapOption(0);
        stepWheel(R.id.wheel2);
        app.click(app.dialog().findViewById(R.id.ok));
        tapOption(2);
        pickDate(8);
        tapOption(3);
        pickDate(5);
        // An end on day 5, before the start on day 8, is refused with a message, and the end is
        // then picked again on day 30.
        assertEquals(string(R.string.class_signup_date_end_before_start), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        tapOption(3);
        pickDate(30);
        assertTrue(app.screen(), app.screen().contains("Every 2 weeks"));
        click(R.id.class_reservation_recurring);
        assertEquals(string(R.string.dialog_now_you_registered_message), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);

        // Every second week from the start date, before the end date: days 8 and 22.
        assertTrue(booked(1758) && booked(1772));
        // Going by the existing day mapping, 1765 and 1779 fall in the skipped weeks, and 1751 on
        // day 1 lies before the start.
        assertFalse(booked(1751) || booked(1765) || booked(1779));
        Intent event = app.asked(Intent.ACTION_INSERT);
        assertEquals(start(1758), event.getLongExtra("beginTime", 0));
        // The calendar gets one weekly rule with a count of 2 for the two booked sessions,
        // beginning at the first of them.
        assertEquals("FREQ=WEEKLY;COUNT=2", event.getStringExtra("rrule"));
    }

    @Test
    public void joinsTheWaitlistOfAFullClassAndLeavesIt() throws Exception {
        login("jane@example.com", "janepass1");
        openClass(1, 1351);
        // A full class shows the wait-list label instead of a booked count, and its button offers
        // the waitlist.
        assertEquals(string(R.string.class_wait_list), text(R.id.class_total_booked));
        assertEquals(string(R.string.class_waitlist_button), text(R.id.class_button));
        click(R.id.class_button);
        assertEquals(string(R.string.dialog_client_added_to_wait_list_message), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        // The server's waitlist is read back; one entry shows the join reached it.
        assertEquals(1, waitlist().size());
        assertEquals(string(R.string.class_cancel_waitlist_button), text(R.id.class_button));

        // Leaving the waitlist takes two positive answers.
        click(R.id.class_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(waitlist().isEmpty());
        assertEquals(string(R.string.class_waitlist_button), text(R.id.class_button));
        // After leaving, the class is still full, so the wait-list label stays.
        assertEquals("still full", string(R.string.class_wait_list), text(R.id.class_total_booked));
    }

    @Test
    public void cancelsAReservation() throws Exception {
        login("jane@example.com", "janepass1");
        // Two steps forward reach the day of the seeded class 1152.
        click(R.id.navigation_right);
        click(R.id.navigation_right);
        // Jane's seeded visit 3 books class 1152: the row carries the visit's id.
        assertEquals(Long.valueOf(3), row(1152).getVisitId());
        tapRow(1152);
        assertEquals(string(R.string.class_cancel_button), text(R.id.class_button));
        click(R.id.class_button);
        // The cancel is confirmed first, then the cancelled message appears.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.dialog_class_has_been_canceled_message), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(booked(1152));
        assertEquals(string(R.string.class_signup_button), text(R.id.class_button));
    }

    // ------------------------------------------------------------------ refusals

    @Test
    public void offersToBuyClassesWhenTheClientHasNoPayment() throws Exception {
        login("john@example.com", "johnpass1");
        openClass(1, 1151);
        click(R.id.class_button);
        click(R.id.class_reservation_single);
        // A client with no payment option is offered to buy classes; accepting opens the purchase
        // screen, and nothing is booked.
        assertEquals(string(R.string.class_signup_buy_classes_text), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(app.screen(), top() instanceof GetClassesFragment);
        assertFalse(booked(1151));
    }

    @Test
    public void cancelsLateWhenTheServerRefusesAPlainCancel() throws Exception {
        login("jane@example.com", "janepass1");
        openClass(1, 1751);
        click(R.id.class_button);
        click(R.id.class_reservation_single);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The second dialog after sign-up is declined here, unlike in the single sign-up test.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(booked(1751));

        // Within the class's 48-hour late-cancel window the plain cancel is refused.
        click(R.id.class_button);
        answer(DialogInterface.BUTTON_POSITIVE);
        // The server's late-cancel refusal becomes a question naming the class; the booking holds
        // until the answer is yes.
        assertEquals("It is too late to cancel Core Strength without a fee. Cancel anyway?", message());
        assertTrue(booked(1751));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(string(R.string.dialog_class_has_been_canceled_message), message());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(booked(1751));
        assertEquals(string(R.string.class_signup_button), text(R.id.class_button));
    }

    private static List<WaitlistEntry> waitlist() throws Exception {
        // Reads the waitlist entries for the logged-in credentials from the server, not from the
        // screen.
        return new AsyncGetWaitlistEntriesSQLRequest("GetWaitlistEntries", credentials()).syncExecute()
                .getWaitlistEntries();
    }
}

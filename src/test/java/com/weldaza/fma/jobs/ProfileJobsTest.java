/*
 * Checks the Profile tab and the screens it opens for seeded clients of gym 2001 against the stub
 * servers, logging in through the app each time. openProfile stores the gym, starts the app, logs
 * in and taps the tab. rows() and clickRow() then read and tap whatever list the current screen
 * shows: each row is its visible non-empty texts joined with " | ". Expected dates are built at
 * run time from day offsets by date() and visit(), so they line up with the seed's relative days
 * in the default locale. Cancel, leave and update change server state, so @Before restarts the
 * stub servers each time.
 */
package com.weldaza.fma.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.R;
import com.weldaza.fma.StubServersRunning;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import stubserver.StubServers;

/**
 * Jobs of issue 10, the Profile tab, run from the app's start against the stub servers, logged in
 * through the app's login as clients of stubs/seed.xml (gym 2001, Harbor Fitness Downtown): Jane
 * (a booked class, an appointment, past visits, purchases, client services), Li (a waitlist entry
 * only) and John (no purchases).
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest extends StubServersRunning {

    /**
     * JUnit creates a new test instance per test, so each test gets its own EntrySteps and app.
     */
    private final EntrySteps steps = new EntrySteps();
    private final AppDriver app = steps.app;

    /** Tests cancel, leave and update on the server: a fresh seed. */
    @Before
    public void freshState() throws Exception {
        // Also undoes the seed that the last test swaps in mid-test.
        StubServers.start();
    }

    @Test
    public void profileShowsTheClientAndTheActionsTheGymAllows() {
        openProfile("jane@example.com", "janepass1");
        assertEquals("Jane Doe", app.text(R.id.profile_client_name));
        assertEquals("jane@example.com", app.text(R.id.profile_client_mail));
        assertEquals("(617) 555-0111", app.text(R.id.profile_client_phone));
        // Waits for the downloaded photo, which arrives on its own thread.
        assertPhotoShown(R.id.profile_pic);
        // The profile's action list, read through rows() like any other list; the My... rows are
        // tapped later by these texts.
        assertEquals(Arrays.asList("My classes", "My appointments", "My attendance", "My purchases",
                "My account"), rows());
    }

    @Test
    public void profileOfAnAnonymousUserShowsTheLoggedOutText() {
        steps.credentials.setGymId("2001");
        app.start();
        // With a gym stored but no login, start lands on the login screen, and skip goes on
        // anonymously.
        app.click(app.view(R.id.skip));
        steps.tab(R.id.main_profile);
        assertEquals("Log in to see your profile.", app.text(R.id.profile_loggedout));
        assertTrue(app.view(R.id.profile_loggedout).isShown());
        assertFalse(app.view(R.id.profile_loggedin).isShown());
    }

    @Test
    public void myClassesListsTheBookedClassAndItsDetailCancelsIt() {
        openProfile("jane@example.com", "janepass1");
        clickRow("My classes");
        // The classes/waitlists tab bar shows only for a client with a waitlist entry.
        assertFalse("no waitlist: no tabs", app.view(R.id.menu_myclasses).isShown());
        // visit(2, 7, 0) is the booking two days ahead at 7:00.
        assertEquals(Collections.singletonList(visit(2, 7, 0) + " | Morning Yoga | Alex Rivera | Harbor Fitness Downtown"),
                rows());

        clickRow(0);
        assertEquals("Cancel reservation", app.text(R.id.class_button));
        app.click(app.view(R.id.class_button));
        // The first positive press confirms the cancel, which then shows a message dialog; the
        // second press closes that.
        steps.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your reservation has been cancelled.", steps.message());
        steps.press(DialogInterface.BUTTON_POSITIVE);
        // Once cancelled, the detail screen offers signing up instead.
        assertEquals("Sign up", app.text(R.id.class_button));

        // Two backs return from the detail and the list to the profile; reopening My classes
        // fetches the list again, now empty.
        back();
        back();
        clickRow("My classes");
        assertEmptyList();
    }

    @Test
    public void myClassesShowsTheWaitlistsTabAndItsDetailLeavesTheWaitlist() {
        openProfile("li@example.com", "lipass12");
        clickRow("My classes");
        assertTrue("a waitlist entry: tabs", app.view(R.id.menu_myclasses).isShown());
        // This client has no booked class, only the waitlist entry, so the classes side is empty.
        assertEmptyList();

        app.click(app.view(R.id.menu_waitlists));
        assertEquals(Collections.singletonList(visit(1, 12, 0) + " | Spin Express | Sam Patel | Waitlist position: 1"),
                rows());

        clickRow(0);
        assertEquals("Leave waitlist", app.text(R.id.class_button));
        app.click(app.view(R.id.class_button));
        steps.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("You were removed from the waitlist of Spin Express.", steps.message());
        steps.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Join waitlist", app.text(R.id.class_button));

        back();
        // With the waitlist entry gone, going back shows the list without the tab bar, and it is
        // empty.
        assertFalse(app.view(R.id.menu_myclasses).isShown());
        assertEmptyList();
    }

    @Test
    public void myAppointmentsListsTheUpcomingAppointment() {
        openProfile("jane@example.com", "janepass1");
        clickRow("My appointments");
        assertEquals(Collections.singletonList(visit(1, 9, 0)
                + " | Personal Training 60 | Alex Rivera | Harbor Fitness Downtown"), rows());
    }

    @Test
    public void myAttendanceListsPastVisitsNewestFirst() {
        openProfile("jane@example.com", "janepass1");
        clickRow("My attendance");
        // Three days ago comes before five days ago: newest first.
        assertEquals(Arrays.asList(
                visit(-3, 7, 0) + " | Morning Yoga | Alex Rivera | Harbor Fitness Downtown",
                visit(-5, 18, 0) + " | HIIT Bootcamp | Jordan Lee | Harbor Fitness Downtown"), rows());
    }

    @Test
    public void myPurchasesListsSaleItemsWithPriceTaxQuantityAndDate() {
        openProfile("jane@example.com", "janepass1");
        clickRow("My purchases");
        // The second column is price plus tax, as the 10 Class Pass shows: 140.00 + 11.20 =
        // 151.20.
        assertEquals(Arrays.asList(
                "Kettlebell Workshop | $55.00 | " + date(-2) + " | Price: $55.00 | Tax: $0.00 | Qty: 1",
                "Personal Training 5 Pack | $350.00 | " + date(-20) + " | Price: $350.00 | Tax: $0.00 | Qty: 1",
                "10 Class Pass | $151.20 | " + date(-30) + " | Price: $140.00 | Tax: $11.20 | Qty: 1"), rows());
    }

    @Test
    public void myPurchasesOfAClientWhoBoughtNothingIsEmpty() {
        openProfile("john@example.com", "johnpass1");
        clickRow("My purchases");
        assertEmptyList();
    }

    @Test
    public void myAccountListsClientServicesWithPaidAndExpiryDates() {
        openProfile("jane@example.com", "janepass1");
        clickRow("My account");
        // Expiry minus paid gives 60, 90 and 180 days: for example 58 - (-2) = 60.
        assertEquals(Arrays.asList(
                "Kettlebell Workshop | Paid: " + date(-2) + " | Expires: " + date(58),
                "Personal Training 5 Pack | Paid: " + date(-20) + " | Expires: " + date(70),
                "10 Class Pass | Paid: " + date(-30) + " | Expires: " + date(150)), rows());
    }

    @Test
    public void memberCardShowsTheClientAndTheIdAsABarcodeOfTheGymsType() throws Exception {
        openProfile("jane@example.com", "janepass1");
        app.click(app.view(R.id.member_card_button));
        assertEquals("Jane Doe", app.text(R.id.profile_client_name));
        assertEquals("jane@example.com", app.text(R.id.profile_client_mail));
        assertEquals("(617) 555-0111", app.text(R.id.profile_client_phone));
        assertEquals("8 Beacon St", app.text(R.id.profile_client_address));
        assertEquals("Boston", app.text(R.id.profile_client_city));
        assertEquals("US", app.text(R.id.profile_client_country));
        assertEquals("100001", app.text(R.id.member_card_id));
        assertPhotoShown(R.id.profile_pic);

        // The barcode image is read back from the ImageView's bitmap, not from any text.
        Bitmap barcode = ((BitmapDrawable) ((ImageView) app.view(R.id.member_card_barcode)).getDrawable()).getBitmap();
        int w = barcode.getWidth();
        int h = barcode.getHeight();
        int[] pixels = new int[w * h];
        // ARGB pixels go through RGBLuminanceSource and HybridBinarizer; MultiFormatReader then
        // both decodes the text and reports the barcode format it found.
        barcode.getPixels(pixels, 0, w, 0, 0, w, h);
        Result read = new MultiFormatReader().decode(
                new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))));
        assertEquals("100001", read.getText());
        assertEquals("the gym's barcode_type code128", BarcodeFormat.CODE_128, read.getBarcodeFormat());
    }

    @Test
    public void updateMyInfoSavesChangedValuesOnTheServer() {
        openProfile("jane@example.com", "janepass1");
        app.click(app.view(R.id.profile_info));
        assertEquals("jane@example.com", field("Username").getText().toString());
        assertEquals("Doe", field("LastName").getText().toString());
        assertEquals("8 Beacon St", field("AddressLine1").getText().toString());
        // The form holds the phone as bare digits, while the profile shows it formatted, as in
        // (617) 555-0111.
        assertEquals("6175550111", field("MobilePhone").getText().toString());

        field("LastName").setText("Doe-Smith");
        field("MobilePhone").setText("6175550199");
        // Both password boxes are emptied, and the save still goes through.
        field("Password").setText("");
        field("ConfirmPassword").setText("");
        app.click(app.view(R.id.create_account));
        // The positive press confirms the save; a message dialog follows.
        steps.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Your information was saved.", steps.message());
        steps.press(DialogInterface.BUTTON_POSITIVE);
        // Saved once with the password left empty, a new password's confirmation is still checked.
        field("Password").setText("newpass12");
        field("ConfirmPassword").setText("newpass13");
        app.click(app.view(R.id.create_account));
        steps.press(DialogInterface.BUTTON_POSITIVE);
        // A mismatched confirmation is caught on the form, before anything reaches the server.
        assertEquals("Some fields are not valid", shadowOf((AlertDialog) app.dialog()).getTitle().toString());
        steps.press(DialogInterface.BUTTON_POSITIVE);

        back();
        // Going back, the profile shows the new last name and phone that were saved.
        assertEquals("read again from the server", "Jane Doe-Smith", app.text(R.id.profile_client_name));
        assertEquals("(617) 555-0199", app.text(R.id.profile_client_phone));
        app.click(app.view(R.id.profile_info));
        assertEquals("Doe-Smith", field("LastName").getText().toString());
        assertEquals("6175550199", field("MobilePhone").getText().toString());
    }

    @Test
    public void updateMyInfoMarksInvalidFieldsAndSavesNothing() {
        openProfile("jane@example.com", "janepass1");
        app.click(app.view(R.id.profile_info));
        field("LastName").setText("Changed");
        // An emptied City makes the form invalid, so the changed last name is not saved either.
        field("City").setText("");
        app.click(app.view(R.id.create_account));
        steps.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Some fields are not valid", shadowOf((AlertDialog) app.dialog()).getTitle().toString());
        // Only the invalid box gets a colour filter on its background; the valid one has none.
        assertNotNull(tint(field("City")));
        assertNull(tint(field("LastName")));
        steps.press(DialogInterface.BUTTON_POSITIVE);

        back();
        // The profile keeps the old name, showing that nothing was saved.
        assertEquals("Jane Doe", app.text(R.id.profile_client_name));
    }

    // ---------------------------------------------------------------- helpers

    /** Logs in through the login screen of gym 2001 (stored the way the app stores it) and opens the Profile tab. */
    private void openProfile(String user, String password) {
        // Stored before start, as the app stores a picked gym, so start opens the login of gym
        // 2001.
        steps.credentials.setGymId("2001");
        app.start();
        steps.logIn(user, password);
        steps.tab(R.id.main_profile);
    }

    private void back() {
        // Goes through the activity's own back handling, then settles.
        app.current().onBackPressed();
        app.settle();
    }

    private ListView list() {
        return (ListView) app.view(android.R.id.list);
    }

    /** The shown texts of each row of the shown list, joined with " | ". */
    private List<String> rows() {
        ListView list = list();
        ListAdapter adapter = list.getAdapter();
        List<String> rows = new ArrayList<>();
        // Positions start after the header views and stop before the footer views; a list with no
        // adapter yields no rows.
        for (int i = list.getHeaderViewsCount(); adapter != null && i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            List<String> texts = new ArrayList<>();
            texts(adapter.getView(i, null, list), texts);
            rows.add(String.join(" | ", texts));
        }
        return rows;
    }

    private static void texts(View view, List<String> out) {
        // A view that is not VISIBLE is skipped along with everything inside it, so hidden labels
        // add nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are dropped, so a row's texts are joined in depth-first order with no blank
        // columns.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /** Taps the row of the shown list at this index (headers not counted). */
    private void clickRow(int row) {
        ListView list = list();
        // The adapter counts header views, so the row index is shifted past them.
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position,
                list.getItemIdAtPosition(position));
        app.settle();
    }

    private void clickRow(String text) {
        // Takes the first row with exactly this joined text.
        int row = rows().indexOf(text);
        assertTrue(text + " not in " + rows(), row >= 0);
        clickRow(row);
    }

    private void assertEmptyList() {
        assertEquals(Collections.emptyList(), rows());
        // The list's empty view must be shown as well as the rows being absent.
        assertTrue(app.view(android.R.id.empty).isShown());
    }

    /** The client's photo (the stub's 48 px square) replaced the placeholder; it downloads on its own thread. */
    private void assertPhotoShown(int id) {
        ImageView photo = (ImageView) app.view(id);
        // Settles up to 20 times, waiting for the 48 px photo to replace the placeholder.
        for (int i = 0; i < 20 && width(photo) != 48; i++) {
            app.settle();
        }
        assertEquals("the stub's 48 px client photo", 48, width(photo));
    }

    private static int width(ImageView image) {
        // Assumes the drawable is a BitmapDrawable, both for the placeholder and for the photo.
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth();
    }

    /** The text box of the update form's row for this field (named as CreateAccountFields names it). */
    private EditText field(String name) {
        ViewGroup fields = (ViewGroup) app.view(R.id.field_container);
        for (int i = 0; i < fields.getChildCount(); i++) {
            View row = fields.getChildAt(i);
            // Each form row carries its field name as its tag; rows with no tag are skipped.
            if (row.getTag() != null && name.equals(row.getTag().toString())) {
                return (EditText) row.findViewById(R.id.widget);
            }
        }
        throw new AssertionError("no field " + name);
    }

    /** The colour filter on a text box's background (a selector of nine-patches). */
    private static Object tint(EditText box) {
        // getCurrent() picks the selector's drawable for the box's present state, whose paint
        // holds any colour filter.
        return ((NinePatchDrawable) box.getBackground().getCurrent()).getPaint().getColorFilter();
    }

    private static Calendar day(int offset) {
        // Today plus the offset in days, keeping the present time of day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    private static String date(int dayOffset) {
        // SHORT date style in the default locale, the same format the app's rows are compared
        // against.
        return DateFormat.getDateInstance(DateFormat.SHORT).format(day(dayOffset).getTime());
    }

    /** A visit row's date line: "Fri, 12/18/26 - 7:00 AM". */
    private static String visit(int dayOffset, int hour, int minute) {
        // Starts from the offset day and sets the hour and minute; the seconds are left as they
        // are but are not printed.
        Calendar c = day(dayOffset);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // %ta prints the Calendar's abbreviated weekday, followed by the short date and the short
        // time.
        return String.format("%ta, %s - %s", c, date(dayOffset),
                DateFormat.getTimeInstance(DateFormat.SHORT).format(c.getTime()));
    }

    @Test
    public void myClassesTapOnAClassTheServerNoLongerHasKeepsTheList() throws Exception {
        openProfile("jane@example.com", "janepass1");
        clickRow("My classes");
        // Restarted after the list is on screen, with schedule 11's days range cut from -7..13 to
        // -7..1, which leaves out the booking two days ahead.
        startServersWithSeed("(<schedule id=\"11\"[^>]*)days=\"-7\\.\\.13\"", "$1days=\"-7..1\"");
        clickRow(0);
        // Tapping the vanished class leaves the same list in place.
        assertEquals(Collections.singletonList(visit(2, 7, 0) + " | Morning Yoga | Alex Rivera | Harbor Fitness Downtown"),
                rows());
    }
}

/*
 * Drives the app with Robolectric from launch to the main tabs against the stub servers, and
 * checks the screen it ends on, the dialog or toast text, and what the credentials hold. Each test
 * gets its own EntrySteps from freshApp and reaches the app only through it. The private helpers
 * open the create-account form and read its rows by tag, so the form checks depend on the order in
 * which rows are added. A few tests call a request's syncExecute directly to check server answers
 * that no screen shows. Tests that stop the stub servers start them again in a finally block.
 */
package com.weldaza.fma.jobs;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.weldaza.fma.jobs.EntrySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.weldaza.fma.R;
import com.weldaza.fma.StubServersRunning;
import com.weldaza.fma.model.InitResponse;
import com.weldaza.fma.server.api.json.AsyncInitRequest;
import com.weldaza.fma.server.api.xml.AsyncAddOrUpdateClientRequest;
import com.weldaza.fma.views.CreateAccountActivity;
import com.weldaza.fma.views.ForgotPasswordActivity;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.LoginActivity;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServers;

/**
 * Jobs of issue 7 up to the main tabs, from the launcher against the stub servers: start the app,
 * pick a gym, log in or skip, create an account, reset the password; and each mistake they check.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndAccountJobsTest extends StubServersRunning {

    /**
     * Driver for the app, current screen, dialogs and credentials. freshApp replaces it before
     * every test, so no test sees another's instance.
     */
    private EntrySteps steps;

    @Before
    public void freshApp() throws Exception {
        steps = new EntrySteps();
    }

    // ---------------------------------------------------------------- start

    @Test
    public void startWithSeveralGymsAndNoneStoredOpensTheGymPicker() throws Exception {
        // start returns the activity the launch settles on. With nothing stored and several gyms,
        // that must be the picker.
        assertTrue(steps.app.start() instanceof InitLocationActivity);
        // The prompt entry comes first and the countries follow, so index 0 of the country spinner
        // is never a real country.
        assertEquals(Arrays.asList("Select a country", "United States", "Canada"),
                EntrySteps.items((Spinner) steps.current().findViewById(R.id.country)));
        // An owner the chain has disabled (the splash then shows the blocked-user screen).
        assertEquals(InitResponse.Status.API_USER_DISABLED,
                new AsyncInitRequest("Init", "1002", steps.credentials).syncExecute().getStatus());
    }

    @Test
    public void startWithStoredGymAndCredentialsValidatesThemAndOpensMainTabs() {
        // Stores a gym, user and password before launch, so start takes the stored-credentials
        // path. A first name that can only come from the server shows that the credentials were
        // validated.
        steps.storeLogin("2001", "jane@example.com", "janepass1");
        assertTrue(steps.app.start() instanceof MainTabActivity);
        assertEquals("Jane", steps.credentials.getClient().getFirstName());
    }

    @Test
    public void startWithCredentialsTheServerRefusesSaysExpiredAndOpensLogin() {
        // Same gym and user but a password the stub refuses. The launch must fall back to login,
        // show the expiry toast and leave the user anonymous.
        steps.storeLogin("2001", "jane@example.com", "oldpass99");
        assertTrue(steps.app.start() instanceof LoginActivity);
        assertEquals(text(R.string.user_credentials_expired), ShadowToast.getTextOfLatestToast());
        assertTrue(steps.credentials.isAnonymousUser());
    }

    @Test
    public void startWithGymThatDisablesAndroidShowsItsSplashAndContinue() {
        // Only a gym id is stored, with no login, so the splash decides from that gym's settings
        // alone.
        steps.credentials.setGymId("2003");
        Activity splash = steps.app.start();
        assertTrue(splash instanceof SplashActivity);
        // The Robolectric shadow tells which resource id the background was created from, because
        // two Drawable objects cannot be compared for equality.
        assertEquals(R.drawable.android_disabled,
                shadowOf(splash.findViewById(R.id.splash_screen).getBackground()).getCreatedFromResId());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.continue_button).getVisibility());
        steps.click(R.id.continue_button);
        assertTrue(steps.current() instanceof InitLocationActivity);
    }

    @Test
    public void startWithServersDownShowsTheErrorDialog() throws Exception {
        // Stopping the servers makes the launch's network call fail. The finally block restarts
        // them even when an assertion throws, so a failure here does not leave them down.
        StubServers.stop();
        try {
            Activity splash = steps.app.start();
            assertEquals(text(R.string.network_operation_error), steps.message());
            // Accepting the error dialog must finish the splash, not move on to another screen.
            steps.press(BUTTON_POSITIVE);
            assertTrue(splash.isFinishing());
        } finally {
            StubServers.start();
        }
    }

    // ---------------------------------------------------------------- pick a gym

    @Test
    public void pickingAGymLoadsItsInfoAndGoesToLogin() {
        steps.app.start();
        // Choosing a country refills the studio spinner with that country's gyms only, here a
        // single one.
        steps.choose(R.id.country, "Canada");
        assertEquals(Arrays.asList("Maple Studio"),
                EntrySteps.items((Spinner) steps.current().findViewById(R.id.studio)));
        steps.click(R.id.save_location);
        assertTrue(steps.current() instanceof LoginActivity);
        // Saving stores the gym id and the gym credentials loaded for it. In the stub data, gym
        // 2002 carries site id 5002.
        assertEquals("2002", steps.credentials.getGymId());
        assertEquals("5002", steps.credentials.getGymCredentials().getSiteid());
    }

    // ---------------------------------------------------------------- log in

    @Test
    public void loginWithKnownUserOpensMainTabs() {
        steps.toLogin();
        steps.logIn("john@example.com", "johnpass1");
        assertTrue(steps.current() instanceof MainTabActivity);
        assertEquals("John", steps.credentials.getClient().getFirstName());
        // After a successful login the password is kept as the client password.
        assertEquals("johnpass1", steps.credentials.getClientPassword());
    }

    @Test
    public void loginWithBlankUserNameSaysSo() {
        steps.toLogin();
        // A user name of two spaces counts as blank.
        steps.logIn("  ", "johnpass1");
        assertEquals(text(R.string.dialog_invalid_username_message), steps.message());
    }

    @Test
    public void loginWithShortPasswordSaysSo() {
        steps.toLogin();
        steps.logIn("john@example.com", "john1");
        // "john1" has five characters, and the message is formatted with 6, the minimum length.
        assertEquals(text(R.string.dialog_invalid_password_message, 6), steps.message());
    }

    @Test
    public void loginWithWrongPasswordSaysSo() {
        steps.toLogin();
        // A wrong password keeps the user on login and leaves the credentials anonymous.
        steps.logIn("john@example.com", "johnpass2");
        assertEquals(text(R.string.dialog_invalid_login_message), steps.message());
        assertTrue(steps.current() instanceof LoginActivity);
        assertTrue(steps.credentials.isAnonymousUser());
    }

    @Test
    public void skippingLoginOpensMainTabsWithoutUser() {
        steps.toLogin();
        steps.click(R.id.skip);
        assertTrue(steps.current() instanceof MainTabActivity);
        assertTrue(steps.credentials.isAnonymousUser());
    }

    // ---------------------------------------------------------------- create an account

    @Test
    public void createAccountAsksForTheServersFieldsAndMakesAClientThatCanLogIn() {
        toMapleStudioForm();
        // The row names come from the form the server supplies. Copying the LinkedHashMap key set
        // into a list keeps the order in which form() met the rows.
        assertEquals(Arrays.asList("Username", "Password", "ConfirmPassword", "FirstName", "LastName",
                "AddressLine1", "City", "ReferredBy"), new ArrayList<String>(form().keySet()));
        // The referral spinner starts with the hint text, followed by the two options.
        assertEquals(Arrays.asList(text(R.string.create_account_hint_referred_by), "Friend", "Flyer"),
                EntrySteps.items((Spinner) form().get("ReferredBy").findViewById(R.id.widget)));

        fill("nora@example.ca", "ReferredBy", "Flyer");
        steps.click(R.id.create_account);
        // The release dialog comes before the account exists. Accepting it creates the account,
        // the success dialog follows, and accepting that opens the main tabs.
        assertEquals(text(R.string.create_account_label_liability_release), shadowOf(steps.app.dialog()).getTitle());
        steps.press(BUTTON_POSITIVE);
        assertEquals(text(R.string.profile_updatemyinfo_success), steps.message());
        steps.press(BUTTON_POSITIVE);
        assertTrue(steps.current() instanceof MainTabActivity);
        assertEquals("Nora", steps.credentials.getClient().getFirstName());

        // Logs out and picks the same gym again. Logging in with the password typed into the form
        // proves the server stored the new client.
        steps.header(R.string.logout);
        steps.pickGym("Canada", null, "Maple Studio");
        steps.logIn("nora@example.ca", "norapass1");
        assertTrue(steps.current() instanceof MainTabActivity);
        assertEquals("North", steps.credentials.getClient().getLastName());
    }

    @Test
    public void createAccountMarksTheInvalidFields() throws Exception {
        // This form belongs to the gym toLogin reaches, not to the one toMapleStudioForm picks, so
        // its field set differs (it includes PostalCode and MobilePhone).
        steps.toLogin();
        openCreateAccount();
        type("Username", "nora");
        type("Password", "abc");
        type("ConfirmPassword", "abc");
        type("FirstName", "Nora");
        steps.click(R.id.create_account);
        assertEquals(text(R.string.create_account_invalid_fields_title), shadowOf(steps.app.dialog()).getTitle());
        // The message is formatted with 6, the minimum password length.
        assertEquals(text(R.string.create_account_invalid_fields, 6), steps.message());
        // A row counts as marked when the current state of its widget's background is a nine-patch
        // whose paint has a color filter. The cast throws if the background shows any other
        // drawable type.
        List<String> marked = new ArrayList<String>();
        for (Map.Entry<String, View> row : form().entrySet()) {
            Drawable shown = row.getValue().findViewById(R.id.widget).getBackground().getCurrent();
            if (((NinePatchDrawable) shown).getPaint().getColorFilter() != null) {
                marked.add(row.getKey());
            }
        }
        // The expected names follow form order. FirstName was filled and is not marked.
        assertEquals(Arrays.asList("Username", "ConfirmPassword", "LastName", "AddressLine1", "City",
                "PostalCode", "MobilePhone"), marked);
        // A field the server requires that the form let through: "... is required." has the app's message.
        assertEquals(R.string.profile_updatemyinfo_error_humanized_error, new AsyncAddOrUpdateClientRequest(
                "AddOrUpdateClientRequest", steps.credentials, null, new LinkedHashMap<String, String>())
                .syncExecute().getHumanizedMessageResource());
    }

    @Test
    public void createAccountWithTakenUserNameIsRefused() {
        toMapleStudioForm();
        // The stub already knows this user name. After the release is accepted, the server's
        // refusal text is placed into the app's error template.
        fill("emma@example.ca", "ReferredBy", "Friend");
        steps.click(R.id.create_account);
        steps.press(BUTTON_POSITIVE);
        assertEquals(text(R.string.dialog_error_title), shadowOf(steps.app.dialog()).getTitle());
        assertEquals(text(R.string.profile_updatemyinfo_error_updating, "Username emma@example.ca is already in use."),
                steps.message());
        // The refused user stays on the form and stays anonymous.
        assertTrue(steps.current() instanceof CreateAccountActivity);
        assertTrue(steps.credentials.isAnonymousUser());
    }

    /** views.md S8: a form whose first fetch failed is fetched anew when the user comes back. */
    @Test
    public void createAccountFormIsFetchedAgainAfterAFailedFetch() throws Exception {
        steps.app.start();
        steps.pickGym("Canada", null, "Maple Studio");
        // Only the first fetch of the form runs with the servers down, so the error dialog is its
        // fetch error.
        StubServers.stop();
        try {
            openCreateAccount();
            assertEquals(text(R.string.dialog_error_title), shadowOf(steps.app.dialog()).getTitle());
            steps.press(BUTTON_POSITIVE);
        } finally {
            StubServers.start();
        }
        // Leaving the screen and coming back with the servers up must fetch the form again. 3
        // referral items means the hint plus two options, so the fetch completed.
        steps.app.leaveAndReturn();
        assertEquals(Arrays.asList("Username", "Password", "ConfirmPassword", "FirstName", "LastName",
                "AddressLine1", "City", "ReferredBy"), new ArrayList<String>(form().keySet()));
        assertEquals(3, EntrySteps.items((Spinner) form().get("ReferredBy").findViewById(R.id.widget)).size());
    }

    /** views.md S7: the login a main-tabs screen opened for a result returns there after sign-up. */
    @Test
    public void createAccountFromLoginOpenedByMainTabsReturnsToThem() {
        steps.toLogin();
        steps.click(R.id.skip);
        Activity mainTabs = steps.current();
        // Moves to the classes list of the main tabs that the skip opened.
        steps.click(R.id.navigation_right);
        ListView classes = (ListView) mainTabs.findViewById(android.R.id.list);
        // getChildAt indexes only the rows on screen, so the adapter position passed to
        // performItemClick is the first visible position plus i.
        for (int i = 0; i < classes.getChildCount(); i++) {
            if (EntrySteps.shows(classes.getChildAt(i), "Morning Yoga")) {
                classes.performItemClick(classes.getChildAt(i), classes.getFirstVisiblePosition() + i, 0);
                break;
            }
        }
        steps.app.settle();
        // The class button needs a user, so for an anonymous user it must open login. screen()
        // describes the current screen if the assertion fails.
        steps.click(R.id.class_button);
        assertTrue(steps.app.screen(), steps.current() instanceof LoginActivity);

        openCreateAccount();
        // This gym's form needs the postal code and mobile phone as well, given as name–value
        // pairs.
        fill("olga@example.com", "PostalCode", "02110", "MobilePhone", "6175550177");
        steps.click(R.id.create_account);
        // The first press accepts the release and the second accepts the success dialog. After
        // that, the very same main-tabs instance must be current again.
        steps.press(BUTTON_POSITIVE);
        steps.press(BUTTON_POSITIVE);
        assertSame(mainTabs, steps.current());
        // "Nora" comes from the first name that fill always types.
        assertEquals("Nora", steps.credentials.getClient().getFirstName());
    }

    // ---------------------------------------------------------------- reset the password

    @Test
    public void resetPasswordOfKnownEmailSucceeds() {
        toForgotPassword();
        resetPassword("maria@example.com");
        assertEquals(text(R.string.forgot_password_success), steps.message());
        steps.press(BUTTON_POSITIVE);
        assertTrue(steps.current() instanceof LoginActivity);
    }

    @Test
    public void resetPasswordOfUnknownEmailFails() {
        toForgotPassword();
        resetPassword("nobody@example.com");
        assertEquals(text(R.string.forgot_password_failed), steps.message());
    }

    @Test
    public void resetPasswordOfBlankEmailSaysSo() {
        toForgotPassword();
        // An email of a single space counts as blank.
        resetPassword(" ");
        assertEquals(text(R.string.forgot_password_invalid_email), steps.message());
    }

    // ---------------------------------------------------------------- helpers

    private void toMapleStudioForm() {
        // Launches, picks the Canadian studio, then opens its form.
        steps.app.start();
        steps.pickGym("Canada", null, "Maple Studio");
        openCreateAccount();
    }

    /** Login's create-account button, then the confirmation's "create account". */
    private void openCreateAccount() {
        // The create-account button opens a confirmation first, and only its positive button opens
        // the form.
        steps.click(R.id.create_account);
        assertEquals(text(R.string.account_are_you_sure), steps.message());
        steps.press(BUTTON_POSITIVE);
        assertTrue(steps.app.screen(), steps.current() instanceof CreateAccountActivity);
    }

    /** The form's rows by field name, in order. */
    private Map<String, View> form() {
        // Rows without a tag are skipped, and the tag's toString becomes the key. The map is
        // rebuilt on every call, so it always reflects the current screen.
        ViewGroup container = (ViewGroup) steps.current().findViewById(R.id.field_container);
        Map<String, View> rows = new LinkedHashMap<String, View>();
        for (int i = 0; i < container.getChildCount(); i++) {
            Object field = container.getChildAt(i).getTag();
            if (field != null) {
                rows.put(field.toString(), container.getChildAt(i));
            }
        }
        return rows;
    }

    /** Fills Nora North's form with this user name, then the given field values. */
    private void fill(String user, String... more) {
        // Types a complete valid account, whose password is long enough and matches its
        // confirmation.
        type("Username", user);
        type("Password", "norapass1");
        type("ConfirmPassword", "norapass1");
        type("FirstName", "Nora");
        type("LastName", "North");
        type("AddressLine1", "1 Bay St");
        type("City", "Toronto");
        // more holds field names and values in turn. An odd length throws on more[i + 1], and an
        // unknown field name throws on the null row.
        for (int i = 0; i < more.length; i += 2) {
            View widget = form().get(more[i]).findViewById(R.id.widget);
            if (widget instanceof Spinner) {
                ((Spinner) widget).setSelection(EntrySteps.items((Spinner) widget).indexOf(more[i + 1]));
                // A selection found by text has index -1 when the text is missing. Settling lets
                // the selection's effects run before the next field.
                steps.app.settle();
            } else {
                ((EditText) widget).setText(more[i + 1]);
            }
        }
    }

    /**
     * Assumes the field's widget is an EditText.
     */
    private void type(String field, String value) {
        ((EditText) form().get(field).findViewById(R.id.widget)).setText(value);
    }

    private void toForgotPassword() {
        steps.toLogin();
        steps.click(R.id.forgot_password);
        // The forgot-password link must open its own screen.
        assertTrue(steps.current() instanceof ForgotPasswordActivity);
    }

    private void resetPassword(String email) {
        steps.type(R.id.user_email, email);
        // Types the email and submits. The result appears as a dialog read by the test.
        steps.click(R.id.next);
    }

    @Test
    public void createAccountWhereTheGymKeepsNoLiabilityTextAsksForNoRelease() throws Exception {
        // Seeds the servers with the shown liability element replaced by an empty string, so this
        // gym has no release text.
        startServersWithSeed("<liability show=\"true\">[^<]*</liability>", "");
        try {
            steps.toLogin();
            openCreateAccount();
            // MobilePhone must be present before fill can set it.
            assertTrue(steps.app.screen(), form().containsKey("MobilePhone"));
            fill("pia@example.com", "PostalCode", "02110", "MobilePhone", "6175550177");
            steps.click(R.id.create_account);
            // With no release text, the success dialog follows the create button directly, without
            // a release dialog in between.
            assertEquals(text(R.string.profile_updatemyinfo_success), steps.message());
        } finally {
            StubServers.start();
        }
    }
}

/*
 * Drives the app from its launcher against the stub servers through the Buy tab. It covers listing
 * the services for sale, building a cart, offering the account balance, and paying by new card,
 * stored card, balance or comp, along with refusals and screen recreation while a checkout is
 * pending. Each test restarts the servers on the seed in its @Before, so one test's sales and
 * balance changes never reach the next. Tests sign in by storing a gym and a login, start the app,
 * open a tab, and then act through shared helpers. checkOut ticks rows and opens the cart,
 * payWithNewCard fills and submits the card form, and rows and clickRow read and tap the shown
 * list by each row's first visible text.
 */
package com.weldaza.fma.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.weldaza.fma.AppDriver;
import com.weldaza.fma.R;
import com.weldaza.fma.StubServersRunning;
import com.weldaza.fma.views.LoginActivity;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.CheckoutFragment;
import com.weldaza.fma.views.fragments.GetClassesFragment;
import com.weldaza.fma.views.fragments.ShoppingCartFragment;
import com.weldaza.fma.views.fragments.WebPaymentsFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stubserver.StubServers;

/**
 * Jobs of issue 9 on the Buy tab, run from the launcher against the stub servers (seed: John has no
 * card and no balance, Jane a stored Visa ending 1111 and a balance of $50.00): the services for
 * sale, the cart with the account balance, paying by new card, stored card, balance or comp, and the
 * web payments page of a gym outside the United States.
 */
@RunWith(RobolectricTestRunner.class)
public class BuyJobsTest extends StubServersRunning {

    private EntrySteps steps;
    private AppDriver app;

    /** Each test buys: fresh servers (seed) and fresh app state. */
    @Before
    public void freshState() throws Exception {
        // Starting the servers again reloads the seed, which undoes any purchases and balance
        // changes a previous test made.
        StubServers.start();
        steps = new EntrySteps();
        app = steps.app;
    }

    @Test
    public void servicesAreListedByPriceAndCheckedOnesGoToTheCartWithTotals() {
        signIn("2001", "john@example.com", "johnpass1");
        openBuyTab();
        assertEquals("[Free Trial Class, Drop-in Class, Kettlebell Workshop, Personal Training Single, "
                + "10 Class Pass]", rows());
        checkOut("Drop-in Class", "Kettlebell Workshop");
        // A subtotal of 73.00 plus 1.44 tax gives 74.44; this user has no balance, so no credit
        // line shows.
        assertEquals("$73.00", app.text(R.id.shoppingcart_subtotal));
        assertEquals("$1.44", app.text(R.id.shoppingcart_taxes));
        assertEquals("$74.44", app.text(R.id.shoppingcart_total));
        assertEquals(View.GONE, app.view(R.id.applied_credit_container).getVisibility());
        // The cart lists only the two checked services, in the order of the services list.
        assertEquals("[Drop-in Class, Kettlebell Workshop]", rows());
    }

    @Test
    public void cartOffersTheAccountBalanceAndItsCreditCanBeRemoved() {
        signIn("2001", "jane@example.com", "janepass1");
        openBuyTab();
        checkOut("Drop-in Class", "Kettlebell Workshop");
        // The offer dialog appears because this user has a balance of 50.00, and accepting it
        // applies all of that balance.
        assertEquals("You have $50.00 on your account. Use it for this purchase?", steps.message());
        steps.press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, app.view(R.id.applied_credit_container).getVisibility());
        assertEquals("-$50.00", app.text(R.id.shoppingcart_appliedcredit));
        // 74.44 minus 50.00 leaves 24.44, and removing the credit brings the total back to 74.44.
        assertEquals("$24.44", app.text(R.id.shoppingcart_total));
        app.click(app.view(R.id.remove_button));
        assertEquals(View.GONE, app.view(R.id.applied_credit_container).getVisibility());
        assertEquals("$74.44", app.text(R.id.shoppingcart_total));
    }

    @Test
    public void payingWithNewCardRecordsTheSaleShownInMyAccount() {
        signIn("2001", "john@example.com", "johnpass1");
        openBuyTab();
        checkOut("Drop-in Class", "Kettlebell Workshop");
        app.click(app.view(R.id.checkout_button));
        assertEquals("$74.44", app.text(R.id.grand_total));
        assertEquals("Accepted cards: Visa, MasterCard, AmericanExpress", app.text(R.id.checkout_accepted_cards));
        payWithNewCard("4111111111111111");
        assertEquals(EntrySteps.text(R.string.checkout_success), steps.message());
        steps.press(DialogInterface.BUTTON_POSITIVE);
        // Once the success dialog is dismissed, the app is back on the services list.
        assertTrue(steps.shownTab() instanceof GetClassesFragment);
        String account = myAccount();
        assertTrue(account, account.contains("Drop-in Class") && account.contains("Kettlebell Workshop"));
    }

    @Test
    public void payingWithStoredCardAfterPasswordIsConfirmed() {
        toCheckoutAsJane();
        // A client with a stored card starts with that card selected, and only the account
        // password has to be typed.
        assertTrue(((CheckBox) app.view(R.id.use_stored_cc)).isChecked());
        assertEquals("Visa ending in 1111, expires 12/2030", app.text(R.id.stored_cc_info));
        steps.type(R.id.password, "janepass1");
        app.click(app.view(R.id.checkout));
        assertEquals(EntrySteps.text(R.string.checkout_success), steps.message());
        steps.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(steps.shownTab() instanceof GetClassesFragment);
        assertTrue(myAccount().contains("Drop-in Class"));
    }

    @Test
    public void payingWhollyFromTheAccountBalance() {
        signIn("2001", "jane@example.com", "janepass1");
        openBuyTab();
        checkOut("Drop-in Class");
        steps.press(DialogInterface.BUTTON_POSITIVE);
        // The Drop-in total of 19.44 is below the 50.00 balance, so the balance covers all of it
        // and nothing is left to charge.
        assertEquals("$0.00", app.text(R.id.shoppingcart_total));
        app.click(app.view(R.id.checkout_button));
        assertEquals(EntrySteps.text(R.string.checkout_success), steps.message());
        steps.press(DialogInterface.BUTTON_POSITIVE);

        // The server took $19.44 off the balance: the next cart offers what is left.
        checkOut("Drop-in Class");
        assertEquals("You have $30.56 on your account. Use it for this purchase?", steps.message());
    }

    @Test
    public void aTotalOfZeroIsSoldAsComp() {
        signIn("2001", "john@example.com", "johnpass1");
        openBuyTab();
        // The free trial costs nothing, so checkout succeeds straight from the cart with no card
        // form.
        checkOut("Free Trial Class");
        assertEquals("$0.00", app.text(R.id.shoppingcart_total));
        app.click(app.view(R.id.checkout_button));
        assertEquals(EntrySteps.text(R.string.checkout_success), steps.message());
        steps.press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(myAccount().contains("Free Trial Class"));
    }

    @Test
    public void userNotLoggedInIsAskedToLogInFirst() {
        steps.credentials.setGymId("2001");
        // Only a gym id is stored, so the launcher opens the login screen; skipping it enters the
        // tabs without a client.
        assertTrue(app.start() instanceof LoginActivity);
        app.click(app.view(R.id.skip));
        openBuyTab();
        assertEquals(View.VISIBLE, app.view(R.id.store_loggedout).getVisibility());
        // Without a client, the Buy tab shows its logged-out panel and hides the store.
        assertEquals(View.GONE, app.view(R.id.store_loggedin).getVisibility());
    }

    @Test
    public void gymOutsideTheUnitedStatesBuysOnItsWebPaymentsPage() throws Exception {
        signIn("2002", "emma@example.ca", "emmapass1");
        openBuyTab();
        // For this gym, the Buy tab shows a web page instead of the app's own store.
        assertTrue(steps.shownTab() instanceof WebPaymentsFragment);
        String url = shadowOf((WebView) app.view(R.id.web_payments)).getLastLoadedUrl();
        assertEquals("http://127.0.0.1:18080/webpayments?studioid=5002", url);
        // Fetching the loaded URL from the stub server confirms that the studio id in the query
        // leads to a page for that studio.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Studio 5002"));
        }
    }

    // ---------------------------------------------------------------- refusals

    @Test
    public void cardNumberFailingTheAppsCheckIsRefused() {
        toCheckoutAsJohn();
        // This number differs from the accepted number used above only in its last digit, and the
        // app's own check refuses it.
        payWithNewCard("4111111111111112");
        assertEquals(EntrySteps.text(R.string.checkout_cc_number_invalid), steps.message());
    }

    @Test
    public void cardTheServerDeclinesGivesTheServersMessage() {
        toCheckoutAsJohn();
        payWithNewCard("4000000000000002");
        assertEquals("Card Authorization Failed: the card was declined.", steps.message());
        // After a decline, the checkout screen stays up so that another card can be tried.
        assertTrue(steps.shownTab() instanceof CheckoutFragment);
    }

    @Test
    public void wrongPasswordForTheStoredCardIsRefused() {
        toCheckoutAsJane();
        steps.type(R.id.password, "janepass2");
        app.click(app.view(R.id.checkout));
        // A wrong account password for the stored card gets the generic validation message.
        assertEquals(EntrySteps.text(R.string.checkout_validation_error), steps.message());
    }

    // ---------------------------------------------------------------- helpers

    /** Stores the gym and login as a signed-in user leaves them, then starts the app. */
    private void signIn(String gymId, String user, String password) {
        steps.storeLogin(gymId, user, password);
        // The screen text is the assertion message, so a failure shows where the app ended up
        // instead.
        assertTrue(app.screen(), app.start() instanceof MainTabActivity);
    }

    private void openBuyTab() {
        steps.tab(R.id.main_getclasses);
    }

    /** The rows of the profile's My account (the client services bought). */
    private String myAccount() {
        steps.tab(R.id.main_profile);
        // My account is a row of the profile list, found by its label from the app's resources.
        clickRow(EntrySteps.text(R.string.profile_action_myaccount));
        return rows();
    }

    private void toCheckoutAsJohn() {
        signIn("2001", "john@example.com", "johnpass1");
        openBuyTab();
        // This user has no balance, so no offer dialog needs answering before the cart's checkout.
        checkOut("Drop-in Class");
        app.click(app.view(R.id.checkout_button));
        assertTrue(steps.shownTab() instanceof CheckoutFragment);
    }

    private void toCheckoutAsJane() {
        signIn("2001", "jane@example.com", "janepass1");
        openBuyTab();
        checkOut("Drop-in Class");
        // This user has a balance, so the offer is declined to leave the full total for the stored
        // card.
        steps.press(DialogInterface.BUTTON_NEGATIVE);
        app.click(app.view(R.id.checkout_button));
        assertTrue(steps.shownTab() instanceof CheckoutFragment);
    }

    /** Checks these services and presses the action mode's Checkout: the cart opens. */
    private void checkOut(String... services) {
        for (String service : services) {
            clickRow(service);
        }
        // The checkout action appears once rows are checked, and the cart fragment must be showing
        // after it is pressed.
        app.click(app.view(R.id.getclasses_checkout));
        assertTrue(steps.shownTab() instanceof ShoppingCartFragment);
    }

    /** Fills the new-card form (expiry: next year on the wheel) and pays. */
    private void payWithNewCard(String number) {
        steps.type(R.id.card_number, number);
        steps.type(R.id.cardholder_name, "John Smith");
        steps.type(R.id.postal_code, "02108");
        app.click(app.view(R.id.expiration_date));
        View dialog = app.dialog().getWindow().getDecorView();
        ViewGroup year = (ViewGroup) dialog.findViewById(R.id.year);
        // In a month m of year Y, this step makes the field read m as two digits, then Y+1; for
        // example, month 3 gives 03 and the following year.
        app.click(year.getChildAt(2)); // the year wheel's "next" step
        app.click(dialog.findViewById(R.id.ok));
        assertEquals(String.format("%02d/%d", Calendar.getInstance().get(Calendar.MONTH) + 1,
                Calendar.getInstance().get(Calendar.YEAR) + 1), app.text(R.id.expiration_date));
        app.click(app.view(R.id.checkout));
    }

    /** The first text of each row of the shown list. */
    private String rows() {
        AdapterView<?> list = (AdapterView<?>) app.view(android.R.id.list);
        StringBuilder out = new StringBuilder("[");
        for (int i = 0; i < list.getCount(); i++) {
            // getView with no recycled view inflates every row, including rows off screen, so the
            // result covers the whole adapter.
            TextView first = firstText(list.getAdapter().getView(i, null, list));
            if (first != null) {
                // A separator is added only once something already follows the opening bracket.
                out.append(out.length() > 1 ? ", " : "").append(first.getText());
            }
        }
        return out.append(']').toString();
    }

    /** Taps the row of the shown list whose first text is this. */
    private void clickRow(String text) {
        AdapterView<?> list = (AdapterView<?>) app.view(android.R.id.list);
        for (int i = 0; i < list.getCount(); i++) {
            TextView first = firstText(list.getAdapter().getView(i, null, list));
            if (first != null && text.equals(first.getText().toString())) {
                // performItemClick takes the row's on-screen child, found by subtracting the first
                // visible position; settle then lets the click's work finish before the next step.
                list.performItemClick(list.getChildAt(i - list.getFirstVisiblePosition()), i,
                        list.getItemIdAtPosition(i));
                app.settle();
                return;
            }
        }
        // The failure message lists the rows the list did hold.
        throw new AssertionError(text + " not in " + rows());
    }

    private static TextView firstText(View view) {
        // Hidden views and all their children are skipped, so a row's first text is the first
        // visible TextView in depth-first order.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView t = firstText(((ViewGroup) view).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- issue 21

    @Test
    public void buyTabResumedBeforeTheGymInfoIsCachedReportsTheFailedFetch() {
        signIn("2001", "john@example.com", "johnpass1");
        openBuyTab();
        // Dropping the cached gym info and stopping the servers means that returning to the tab
        // needs a fetch that cannot succeed.
        app.credentials.configure(null); // as when the app's process was started anew
        StubServers.stop(); // and the servers cannot be reached
        app.leaveAndReturn();
        assertEquals(EntrySteps.text(R.string.network_operation_error), steps.message());
    }

    @Test
    public void cardExpiringThisMonthPaysAfterTheScreenTurns() {
        toCheckoutAsJohn();
        fillNewCardExpiringThisMonth();
        // Pressing OK without moving the wheels keeps the current month and year, written as
        // two-digit month and four-digit year.
        assertEquals(new SimpleDateFormat("MM/yyyy").format(new Date()), app.text(R.id.expiration_date));
        // Recreating the activity, as turning the screen does, must keep the filled card form,
        // because checkout is pressed right after without filling it again.
        app.recreate();
        app.click(app.view(R.id.checkout));
        assertEquals(EntrySteps.text(R.string.checkout_success), steps.message());
    }

    @Test
    public void checkoutNeedsTheNewCardFieldsOnlyWhenTheStoredCardIsNotUsed() {
        toCheckoutAsJane();
        // With the stored card in use, checkout is enabled; unticking it calls for the empty
        // new-card fields, so checkout stays off until the box is ticked again.
        assertTrue(app.view(R.id.checkout).isEnabled());
        app.click(app.view(R.id.use_stored_cc));
        assertFalse(app.view(R.id.checkout).isEnabled());
        app.click(app.view(R.id.use_stored_cc));
        assertTrue(app.view(R.id.checkout).isEnabled());
    }

    @Test
    public void screenTurnedWhileACheckoutIsPendingKeepsTheScreen() {
        toCheckoutAsJohn();
        fillNewCardExpiringThisMonth();
        app.view(R.id.checkout).performClick(); // no settle: the checkout is pending as the screen turns
        app.recreate();
        // The pending checkout must not move the recreated activity away from the checkout screen.
        assertTrue(steps.shownTab() instanceof CheckoutFragment);

        ((MainTabActivity) app.current()).popFragmentStackToRoot();
        app.settle();
        checkOut("Free Trial Class");
        app.view(R.id.checkout_button).performClick();
        app.recreate();
        assertTrue(steps.shownTab() instanceof ShoppingCartFragment);
    }

    @Test
    public void balanceEqualToTheTotalPaysItWhole() throws Exception {
        // Sets the seeded balance to 19.44, exactly the Drop-in total, so the balance pays the
        // whole sale with nothing left over; these servers are started after the ones from
        // @Before.
        startServersWithSeed("balance=\"50.00\"", "balance=\"19.44\"");
        signIn("2001", "jane@example.com", "janepass1");
        openBuyTab();
        checkOut("Drop-in Class");
        steps.press(DialogInterface.BUTTON_POSITIVE);
        app.click(app.view(R.id.checkout_button));
        assertEquals(EntrySteps.text(R.string.checkout_success), steps.message());
    }

    private void fillNewCardExpiringThisMonth() {
        steps.type(R.id.card_number, "4111111111111111");
        steps.type(R.id.cardholder_name, "John Smith");
        steps.type(R.id.postal_code, "02108");
        app.click(app.view(R.id.expiration_date));
        // Pressing OK straight away leaves the expiry at the current month and year.
        app.click(app.dialog().getWindow().getDecorView().findViewById(R.id.ok));
    }
}

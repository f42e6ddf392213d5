package com.weldaza.fma.jobs;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.weldaza.fma.AppDriver;
import com.weldaza.fma.R;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.views.LoginActivity;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * What a user does on the screens from the app's start to the main tabs (issue 7), shared by its
 * job tests: the app under AppDriver, with a credentials manager of its own for each test.
 */
class EntrySteps {

    final AppDriver app = new AppDriver();
    final CredentialsManager credentials = app.credentials;

    /** Stores a gym and a login as a signed-in user leaves them behind. */
    void storeLogin(String gymId, String user, String password) {
        credentials.setGymId(gymId);
        credentials.setClient(new Client());
        credentials.setClientUsername(user);
        credentials.setClientPassword(password);
    }

    /** From the start, picks Harbor Fitness Downtown (2001) and reaches the login. */
    void toLogin() {
        app.start();
        pickGym("United States", null, "Harbor Fitness Downtown");
        assertTrue(app.screen(), app.current() instanceof LoginActivity);
    }

    /** Chooses the rows with these texts in the gym picker's spinners (null: as it is) and saves. */
    void pickGym(String country, String state, String studio) {
        choose(R.id.country, country);
        choose(R.id.state, state);
        choose(R.id.studio, studio);
        click(R.id.save_location);
    }

    void choose(int spinnerId, String row) {
        if (row == null) {
            return;
        }
        Spinner spinner = (Spinner) app.current().findViewById(spinnerId);
        List<String> items = items(spinner);
        assertTrue(row + " not in " + items, items.contains(row));
        spinner.setSelection(items.indexOf(row));
        app.settle();
    }

    static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(String.valueOf(spinner.getItemAtPosition(i)));
        }
        return items;
    }

    void logIn(String user, String password) {
        type(R.id.username, user);
        type(R.id.password, password);
        click(R.id.login);
    }

    void type(int id, String text) {
        ((EditText) app.current().findViewById(id)).setText(text);
    }

    void click(int id) {
        app.click(app.current().findViewById(id));
    }

    /** The message of the dialog on screen. */
    String message() {
        Dialog dialog = app.dialog();
        assertNotNull("no dialog on " + app.screen(), dialog);
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Presses a button of the dialog on screen (DialogInterface.BUTTON_...). */
    void press(int button) {
        ((AlertDialog) app.dialog()).getButton(button).performClick();
        app.settle();
    }

    static String text(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    // ---------------------------------------------------------------- main tabs

    /** The titles of the main tabs' menu items that are shown. */
    List<String> tabs() {
        Menu menu = inActionBar(ActionMenuView.class).getMenu();
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible()) {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    void tab(int itemId) {
        assertTrue(shadowOf(app.current()).clickMenuItem(itemId));
        app.settle();
    }

    /** The fragment the main tabs show. */
    Object shownTab() {
        return ((FragmentActivity) app.current()).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** The header's drop-down items (string ids). */
    List<Integer> headerItems() {
        SpinnerAdapter adapter = inActionBar(Spinner.class).getAdapter();
        List<Integer> items = new ArrayList<Integer>();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add((Integer) adapter.getItem(i));
        }
        return items;
    }

    /** Taps the header's drop-down row of this item. */
    void header(int item) {
        Spinner spinner = inActionBar(Spinner.class);
        int position = headerItems().indexOf(item);
        assertTrue(position >= 0);
        app.click(spinner.getAdapter().getDropDownView(position, null, spinner));
    }

    private <T extends View> T inActionBar(Class<T> type) {
        return find(app.current().getWindow().getDecorView(), type);
    }

    /** The first shown view of this type outside the activity's content. */
    private static <T extends View> T find(View view, Class<T> type) {
        if (view.getId() == android.R.id.content) {
            return null;
        }
        if (type.isInstance(view) && view.isShown()) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Whether the view, or one inside it, shows this text. */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    Activity current() {
        return app.current();
    }
}

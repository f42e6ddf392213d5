/*
 * Drives the app's main tabs, header drop-down and settings screen through a fresh EntrySteps per
 * test, against the stub servers. Each test reaches the main tabs in one of two ways: it stores a
 * login for gym 2001 before start, or it passes through the gym picker and taps skip on the login.
 * It then checks which tab, screen or stored value results. The two settings helpers at the end
 * resolve a preference key from a string resource and tap the settings row holding that same
 * Preference object. One test restarts the stub servers with an edited seed and restarts them
 * again in its finally block.
 */
package com.weldaza.fma.jobs;

import static com.weldaza.fma.jobs.EntrySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.weldaza.fma.R;
import com.weldaza.fma.StubServersRunning;
import com.weldaza.fma.views.InitLocationActivity;
import com.weldaza.fma.views.LoginActivity;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.SettingsActivity;
import com.weldaza.fma.views.TermsAndConditionsActivity;
import com.weldaza.fma.views.fragments.ContactFragment;
import com.weldaza.fma.views.fragments.GetClassesFragment;
import com.weldaza.fma.views.fragments.ProfileFragment;
import com.weldaza.fma.views.fragments.PromosFragment;
import com.weldaza.fma.views.fragments.ScheduleMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import stubserver.StubServers;

/**
 * Jobs of issue 7 in the main tabs, from the launcher against the stub servers: the tabs, the
 * header menu, the settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MainTabsJobsTest extends StubServersRunning {

    /**
     * Rebuilt before every test, so each test drives its own AppDriver and credentials manager.
     */
    private EntrySteps steps;

    @Before
    public void freshApp() throws Exception {
        // Creating it here rather than in the field declaration keeps the fresh instance tied to
        // the @Before step that runs before each test.
        steps = new EntrySteps();
    }

    // ---------------------------------------------------------------- the tabs

    @Test
    public void mainTabsOpenOnScheduleAndSwitchToEachTabTheGymEnables() {
        // The gym and login are stored before start, so the app opens straight on the main tabs;
        // the next assertion checks that.
        steps.storeLogin("2001", "jane@example.com", "janepass1");
        steps.app.start();
        assertTrue(steps.shownTab() instanceof ScheduleMain);
        // Gym 2001 enables every tab, so all six titles appear in menu order; tabs() leaves out
        // only items that are not visible.
        assertEquals(Arrays.asList("Schedule", "Profile", "What's hot", "Buy", "Contact", "Settings"),
                steps.tabs());
        steps.tab(R.id.main_profile);
        assertTrue(steps.shownTab() instanceof ProfileFragment);
        steps.tab(R.id.main_whatshot);
        assertTrue(steps.shownTab() instanceof PromosFragment);
        steps.tab(R.id.main_getclasses);
        assertTrue(steps.shownTab() instanceof GetClassesFragment);
        steps.tab(R.id.main_contact);
        assertTrue(steps.shownTab() instanceof ContactFragment);
        steps.tab(R.id.main_schedule);
        assertTrue(steps.shownTab() instanceof ScheduleMain);
        steps.tab(R.id.main_settings);
        // Settings is the one tab that opens its own activity instead of swapping the fragment
        // checked by shownTab().
        assertTrue(steps.current() instanceof SettingsActivity);
    }

    @Test
    public void mainTabsLeaveOutWhatsHotWhereTheGymDisablesIt() throws Exception {
        // The lazy [\s\S]*? matches from gym 2002's opening tag up to the first
        // enable_whatshot_tab="1" after it, and $1 keeps that prefix, so only that attribute
        // becomes "0".
        startServersWithSeed("(<gym id=\"2002\"[^>]*>[\\s\\S]*?)enable_whatshot_tab=\"1\"", "$1enable_whatshot_tab=\"0\"");
        try {
            steps.app.start();
            steps.pickGym("Canada", null, "Maple Studio");
            // Skipping the login goes on to the main tabs with no user, which is enough to list
            // the tabs.
            steps.click(R.id.skip);
            // The same list as for gym 2001, minus "What's hot".
            assertEquals(Arrays.asList("Schedule", "Profile", "Buy", "Contact", "Settings"), steps.tabs());
        } finally {
            // Runs whether or not the assertions pass, restarting the servers after the edited
            // seed.
            StubServers.start();
        }
    }

    // ---------------------------------------------------------------- the header menu

    @Test
    public void headerOffersLoginWithoutUser() {
        // The login screen comes after picking gym 2001; skip then gives an anonymous user.
        steps.toLogin();
        steps.click(R.id.skip);
        // Kept so that, after the header tap has moved on to the login screen, the test can still
        // check that this activity finishes.
        Activity mainTabs = steps.current();
        // headerItems() returns string resource ids, so the expected list is built from R.string
        // values, not texts.
        assertEquals(Arrays.asList(R.string.login, R.string.switch_studio), steps.headerItems());
        steps.header(R.string.login);
        assertTrue(steps.current() instanceof LoginActivity);
        assertTrue(mainTabs.isFinishing());
    }

    @Test
    public void headerLogoutClearsTheUser() {
        steps.storeLogin("2001", "jane@example.com", "janepass1");
        steps.app.start();
        assertEquals(Arrays.asList(R.string.logout, R.string.switch_studio), steps.headerItems());
        steps.header(R.string.logout);
        assertTrue(steps.current() instanceof InitLocationActivity);
        // Logout both returns to the gym picker and clears the stored user.
        assertTrue(steps.credentials.isAnonymousUser());
    }

    @Test
    public void headerSwitchStudioGoesBackToTheGymPickerKeepingTheUser() {
        steps.storeLogin("2001", "jane@example.com", "janepass1");
        steps.app.start();
        steps.header(R.string.switch_studio);
        assertTrue(steps.current() instanceof InitLocationActivity);
        steps.pickGym("United States", null, "Harbor Fitness Downtown");
        assertTrue(steps.current() instanceof MainTabActivity);
        // storeLogin stored a blank Client, so the first name here can only come from the stub
        // server's data for the stored login, kept through the switch.
        assertEquals("Jane", steps.credentials.getClient().getFirstName());
    }

    // ---------------------------------------------------------------- settings

    @Test
    public void notificationsOnRegistersTheDeviceForTheGymAndOffUnregistersIt() {
        toSettings();
        tapPreference(R.string.preference_key_notification);
        // The first tap turns notifications on, leaving one device registered for gym 2001 on the
        // stub server; the second tap turns them off and removes it.
        assertEquals(1, StubServers.json().devices("2001").size());
        tapPreference(R.string.preference_key_notification);
        assertTrue(StubServers.json().devices("2001").isEmpty());
    }

    @Test
    public void notificationSoundIsChosenAndShown() {
        toSettings();
        // A sound the device holds: the host's media player can open it.
        Uri sound = Uri.parse("content://media/internal/audio/media/7");
        // MediaInfo(1000, 0) gives this data source a 1000 ms duration and no preparation delay in
        // Robolectric's media player, so the ringtone for this URI can be opened.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(steps.current(), sound),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        tapPreference(R.string.preference_key_notification_sound);
        // Answers the ringtone picker the preference opened, with RESULT_OK and the picked URI.
        steps.app.answer(RingtoneManager.ACTION_RINGTONE_PICKER, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, sound));
        assertEquals(sound.toString(), PreferenceManager.getDefaultSharedPreferences(steps.current())
                .getString(text(R.string.preference_key_notification_sound), null));
        // The summary is the ringtone's title, not its URI.
        assertEquals(RingtoneManager.getRingtone(steps.current(), sound).getTitle(steps.current()),
                preference(R.string.preference_key_notification_sound).getSummary());

        tapPreference(R.string.preference_key_notification_sound);
        // A result with no picked URI means no sound, and the summary switches to the no-sound
        // text.
        steps.app.answer(RingtoneManager.ACTION_RINGTONE_PICKER, Activity.RESULT_OK, new Intent());
        assertEquals(text(R.string.preference_notification_no_sound),
                preference(R.string.preference_key_notification_sound).getSummary());
    }

    @Test
    public void termsRowOpensTheTermsScreen() {
        toSettings();
        tapPreference(R.string.preference_key_termsconditions);
        assertTrue(steps.current() instanceof TermsAndConditionsActivity);
    }

    // ---------------------------------------------------------------- helpers

    private void toSettings() {
        steps.toLogin();
        steps.click(R.id.skip);
        steps.tab(R.id.main_settings);
        assertTrue(steps.current() instanceof SettingsActivity);
    }

    private Preference preference(int key) {
        // Preferences are found by key string, so the resource id is turned into its text first.
        return ((PreferenceActivity) steps.current()).findPreference(text(key));
    }

    /** Taps the settings row of this preference. */
    private void tapPreference(int key) {
        ListView list = ((PreferenceActivity) steps.current()).getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Compared by identity: the adapter's row item must be the very Preference that
            // findPreference returns.
            if (rows.getItem(i) == preference(key)) {
                // Clicking through the list, with the row's view, position and id, goes the same
                // way as a user tap, so the preference's own click handling runs; settle lets any
                // screen it opens appear.
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                steps.app.settle();
                return;
            }
        }
        // Reached only when no row holds the preference.
        throw new AssertionError("no row for " + text(key));
    }

    @Test
    public void notificationSoundTheDeviceNoLongerHoldsStillOpensTheSettings() {
        // Committed before the app starts, so the settings screen reads a sound URI that has no
        // media info registered in this test.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString(text(R.string.preference_key_notification_sound), "content://media/internal/audio/media/99")
                .commit();
        toSettings();
        // The screen still opens, and the unreadable sound leaves the summary null.
        assertNull(preference(R.string.preference_key_notification_sound).getSummary());
    }
}

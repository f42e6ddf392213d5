package com.weldaza.fma.jobs;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.weldaza.fma.AppDriver;
import com.weldaza.fma.Application;
import com.weldaza.fma.R;
import com.weldaza.fma.StubServersRunning;
import com.weldaza.fma.accounts.CredentialsManager;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.server.api.xml.AsyncGetClassVisitsRequest;
import com.weldaza.fma.views.MainTabActivity;
import com.weldaza.fma.views.fragments.ScheduleClassDetail;
import com.weldaza.fma.views.fragments.ScheduleClassSignupFragment;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import stubserver.StubServers;

/**
 * What the Schedule job tests share: fresh stub servers for each test, the app's own login from the
 * launcher, and the taps a user makes on the Schedule screens; plus reading the server's data back.
 */
abstract class ScheduleJobsBase extends StubServersRunning {

    protected EntrySteps steps;
    protected AppDriver app;

    @Before
    public void freshServersAndApp() throws Exception {
        // Every test books, so each starts from the seed.
        StubServers.start();
        steps = new EntrySteps();
        app = steps.app;
    }

    /** A calendar app on the device, for the app's "add to calendar" insert intent. */
    protected static void installCalendarApp() {
        Intent insert = new Intent(Intent.ACTION_INSERT).setType("vnd.android.cursor.item/event");
        ResolveInfo calendar = new ResolveInfo();
        calendar.activityInfo = new ActivityInfo();
        calendar.activityInfo.packageName = "com.android.calendar";
        calendar.activityInfo.name = "com.android.calendar.EditEventActivity";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(insert, calendar);
    }

    /** From the launcher: picks Harbor Fitness Downtown, then logs in; the app opens the Schedule tab. */
    protected void login(String user, String password) {
        steps.toLogin();
        steps.logIn(user, password);
    }

    protected MainTabActivity main() {
        return (MainTabActivity) app.current();
    }

    /** The screen shown in the tab (the tab root or the screen pushed over it). */
    protected Fragment top() {
        return main().getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    protected View view(int id) {
        return top().getView().findViewById(id);
    }

    protected String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    protected void click(int id) {
        app.click(view(id));
    }

    /** Taps a button of the action bar's custom view. */
    protected void clickActionBar(int id) {
        app.click(main().getSupportActionBar().getCustomView().findViewById(id));
    }

    protected static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    protected String message() {
        return steps.message();
    }

    protected void answer(int which) {
        steps.press(which);
    }

    /** The ids of the classes listed. */
    protected List<Integer> rowIds() {
        List<Integer> ids = new ArrayList<>();
        ListView l = ((ListFragment) top()).getListView();
        for (int i = 0; i < l.getCount(); i++) {
            if (l.getItemAtPosition(i) instanceof ClassData) {
                ids.add(((ClassData) l.getItemAtPosition(i)).getId());
            }
        }
        return ids;
    }

    protected ClassData row(int classId) {
        ListView l = ((ListFragment) top()).getListView();
        for (int i = 0; i < l.getCount(); i++) {
            Object item = l.getItemAtPosition(i);
            if (item instanceof ClassData && ((ClassData) item).getId() == classId) {
                return (ClassData) item;
            }
        }
        throw new AssertionError("no row " + classId + ": " + app.screen());
    }

    /** Taps the row of the class with this id, or the row that reads this text. */
    protected void tapRow(Object key) {
        ListView l = ((ListFragment) top()).getListView();
        for (int i = 0; i < l.getCount(); i++) {
            Object item = l.getItemAtPosition(i);
            boolean hit = item instanceof ClassData ? key.equals(((ClassData) item).getId())
                    : item != null && ("\n" + texts(l.getAdapter().getView(i, null, l))).contains("\n" + key + "\n");
            if (hit) {
                l.performItemClick(null, i, l.getItemIdAtPosition(i));
                app.settle();
                return;
            }
        }
        throw new AssertionError("no row " + key + ": " + app.screen());
    }

    /** Taps a row of the sign-up's or the appointment's option list. */
    protected void tapOption(int position) {
        ListView l = (ListView) view(top() instanceof ScheduleClassSignupFragment ? R.id.class_reservation_list
                : android.R.id.list);
        l.performItemClick(null, position, position);
        app.settle();
    }

    /** Taps the "next" step of a wheel in the dialog shown. */
    protected void stepWheel(int wheelId) {
        app.click(((ViewGroup) app.dialog().findViewById(wheelId)).getChildAt(2));
    }

    /** From the Schedule's first day (today), goes forward some days and opens the class. */
    protected void openClass(int days, int classId) {
        for (int i = 0; i < days; i++) {
            click(R.id.navigation_right);
        }
        tapRow(classId);
        assertTrue(app.screen(), top() instanceof ScheduleClassDetail);
    }

    /** Now, moved by some days. */
    protected static Calendar day(int offset) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, offset);
        return c;
    }

    /** The day navigator's title for a day. */
    protected static String title(int offset) {
        Date d = day(offset).getTime();
        return DateFormat.format("EEEE", d) + ", "
                + DateFormat.getMediumDateFormat(RuntimeEnvironment.getApplication()).format(d);
    }

    /** Taps a day in the calendar dialog shown, moving to its month first. */
    protected void pickDate(int offset) {
        Calendar target = day(offset);
        View grid = app.dialog().findViewById(android.R.id.content);
        String month = new SimpleDateFormat("MMMM yyyy").format(target.getTime());
        for (int i = 0; i < 3 && !texts(grid).contains(month); i++) {
            app.click(find(grid, ">"));
        }
        app.click(find(grid, String.valueOf(target.get(Calendar.DAY_OF_MONTH))));
    }

    private static View find(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isClickable()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View hit = find(((ViewGroup) v).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) {
            out.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out.toString();
    }

    protected static CredentialsManager credentials() {
        return ((Application) RuntimeEnvironment.getApplication()).getCredentialsManager();
    }

    /** Whether the server holds the logged-in client's visit to the class. */
    protected static boolean booked(int classId) throws Exception {
        return new AsyncGetClassVisitsRequest("GetClassVisits", credentials(), classId).syncExecute()
                .getVisit(credentials().getClientId()) != null;
    }

    /** A class's start, as the server has it. */
    protected static long start(int classId) throws Exception {
        return new AsyncGetClassVisitsRequest("GetClassVisits", credentials(), classId).syncExecute()
                .getClassData().getStartDateTime().getTime();
    }
}

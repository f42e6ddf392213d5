package com.weldaza.fma.views.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListAdapter;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.weldaza.fma.AppDriver;
import com.weldaza.fma.R;
import com.weldaza.fma.StubServersRunning;
import com.weldaza.fma.model.ClassData;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.views.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The Schedule tab from the app's start against the stub servers: a day's classes, then the next
 * day's.
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleMainTest extends StubServersRunning {

    private final AppDriver app = new AppDriver();

    @Before
    public void loggedInAtHarborDowntown() {
        app.credentials.setGymId("2001");
        app.credentials.setClient(new Client());
        app.credentials.setClientUsername("jane@example.com");
        app.credentials.setClientPassword("janepass1");
    }

    @Test
    public void scheduleTabShowsTodaysClassesAndTheNextDaysOnNext() {
        assertTrue(app.start() instanceof MainTabActivity);
        SherlockFragmentActivity activity = (SherlockFragmentActivity) app.current();
        ScheduleMain schedule = (ScheduleMain) activity.getSupportFragmentManager()
                .findFragmentByTag(ScheduleMain.class.getName());

        // Seed schedule 11 (Morning Yoga) has class id 1150 today, 1151 tomorrow.
        List<ClassData> today = classes(schedule.getListAdapter());
        assertTrue(ids(today).contains(1150));
        for (ClassData c : today) {
            assertEquals(today.get(0).getStartDateTime().getDate(), c.getStartDateTime().getDate());
        }
        assertTrue(app.screen().contains("Morning Yoga"));

        app.click(schedule.getView().findViewById(R.id.navigation_right));
        List<Integer> tomorrow = ids(classes(schedule.getListAdapter()));
        assertTrue(tomorrow.contains(1151));
        assertTrue(!tomorrow.contains(1150));
    }

    private static List<ClassData> classes(ListAdapter adapter) {
        List<ClassData> list = new ArrayList<ClassData>();
        for (int i = 0; i < adapter.getCount(); i++) {
            list.add((ClassData) adapter.getItem(i));
        }
        return list;
    }

    private static List<Integer> ids(List<ClassData> classes) {
        List<Integer> ids = new ArrayList<Integer>();
        for (ClassData c : classes) {
            ids.add(c.getId());
        }
        return ids;
    }
}

/*
 * Drives the app from a stored login to its What's hot and Contact tabs. It checks what each tab
 * shows against the stub servers' seed, and which ACTION_VIEW address each tap hands to another
 * app. Each test builds fresh EntrySteps and uses the AppDriver it holds. openTab must run first,
 * since it stores the login and starts the app before switching tabs. The helpers read the shown
 * list through its adapter, report the last view intent, and flatten a row's visible text so a
 * whole row can be compared as one string.
 */
package com.weldaza.fma.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldaza.fma.AppDriver;
import com.weldaza.fma.R;
import com.weldaza.fma.StubServersRunning;
import com.weldaza.fma.views.MainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/**
 * Jobs of issue 9 on the What's hot and Contact tabs of Harbor Fitness Downtown (gym 2001), run
 * from the launcher against the stub servers: the promos gallery and its links, and the contact
 * rows with their map, links and link buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class PromosContactJobsTest extends StubServersRunning {

    private EntrySteps steps;
    private AppDriver app;

    @Before
    public void freshApp() throws Exception {
        // A new EntrySteps per test gives each test its own driver; app is only the driver that
        // steps holds, so the two are always replaced together.
        steps = new EntrySteps();
        app = steps.app;
    }

    @Test
    public void promosShowInAGalleryWithArrowsAndATapOpensTheirLink() {
        openTab(R.id.main_whatshot);
        Gallery gallery = (Gallery) app.view(R.id.gallery);
        // The seed gives this gym two promos, and the gallery's items are the image addresses on
        // the stub image server.
        assertEquals(2, gallery.getCount());
        assertEquals("http://127.0.0.1:18080/images/promo_2001_1.png", gallery.getItemAtPosition(0));
        // The selected item's view wraps the image in a group; a non-null bitmap shows the image
        // was fetched and decoded, not only that its address was set.
        ImageView image = (ImageView) ((ViewGroup) gallery.getSelectedView()).getChildAt(0);
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        assertEquals("1 of 2", app.text(R.id.title));
        // On the first of two promos there is nothing to the left, so the left arrow is hidden.
        assertEquals(View.INVISIBLE, app.view(R.id.navigation_left).getVisibility());

        app.click(app.view(R.id.navigation_right));
        assertEquals("2 of 2", app.text(R.id.title));
        assertEquals(View.VISIBLE, app.view(R.id.navigation_left).getVisibility());
        assertEquals(View.INVISIBLE, app.view(R.id.navigation_right).getVisibility());

        // Tapping position 1 opens the second promo's link, which the last view intent must carry.
        gallery.performItemClick(gallery.getSelectedView(), 1, gallery.getItemIdAtPosition(1));
        app.settle();
        assertEquals("http://www.harborfitness.example/friends", opened());
    }

    @Test
    public void noPromosShowTheEmptyText() throws Exception {
        // The servers' seed without the gym's promos.
        startServersWithSeed("(<promo [^>]*promo_2001_[^>]*/>\\s*)+", "");
        // The finally restarts the servers even if opening the tab fails; the tab has already
        // loaded from the stripped seed, so the checks below still see no promos.
        try {
            openTab(R.id.main_whatshot);
        } finally {
            StubServers.start();
        }
        assertEquals(View.VISIBLE, app.view(R.id.empty).getVisibility());
        assertEquals(View.GONE, app.view(R.id.gallery).getVisibility());
        // With nothing to show, the counter above the gallery stays empty.
        assertEquals("", app.text(R.id.title));
    }

    @Test
    public void contactShowsTheGymsRowsAndItsLinksOpenTheirPages() {
        openTab(R.id.main_contact);
        AdapterView<?> list = (AdapterView<?>) app.view(android.R.id.list);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row becomes its visible texts joined by spaces and trimmed; row 0 is read but
            // not checked.
            rows.add(texts(row(i), new StringBuilder()).toString().trim());
        }
        assertEquals("Address 100 Atlantic Ave, Boston, MA 02110", rows.get(1));
        // The hours row puts its days on separate lines, so newlines become spaces before
        // comparing.
        assertEquals("Hours Monday: 6:00 AM - 10:00 PM Tuesday: 6:00 AM - 10:00 PM Wednesday: 6:00 AM - 10:00 PM "
                + "Thursday: 6:00 AM - 10:00 PM Friday: 6:00 AM - 9:00 PM Saturday: 8:00 AM - 6:00 PM "
                + "Sunday: 8:00 AM - 4:00 PM", rows.get(2).replace('\n', ' '));
        assertEquals("Comments Towels and lockers free for members.", rows.get(3));
        assertEquals("Business Harbor Fitness Downtown", rows.get(4));
        assertEquals("Phone +1 617 555 0100", rows.get(5));
        assertEquals("Email downtown@harborfitness.example", rows.get(6));
        assertEquals("Website http://www.harborfitness.example", rows.get(7));
        // Rows 8 to 11 hold the link buttons; the first two have empty text, which texts skips, so
        // they read as empty strings.
        assertEquals("[, , Timetable, FAQ]", rows.subList(8, 12).toString());
        assertEquals(12, rows.size());

        // The map row shows the static map of the address; a tap asks a map app for it.
        String map = shadowOf((WebView) row(1).findViewById(R.id.contact_web)).getLastLoadedUrl();
        // The static map query form-encodes the address with spaces as plus signs, while the geo
        // intent below percent-encodes them.
        assertTrue(map, map.contains("100+Atlantic+Ave%2C+Boston%2C+MA+02110"));
        list.performItemClick(row(1), 1, list.getItemIdAtPosition(1));
        app.settle();
        assertEquals("geo:0,0?q=100%20Atlantic%20Ave%2C%20Boston%2C%20MA%2002110", opened());

        // The link buttons and the linked phone, e-mail and website open their pages.
        String[] links = {"http://facebook.example/harborfitness", "http://twitter.example/harborfitness",
                "http://www.harborfitness.example/timetable", "http://www.harborfitness.example/faq"};
        for (int i = 0; i < links.length; i++) {
            // Each button row is tapped in list order and must open the matching entry of links.
            app.click(row(8 + i).findViewById(R.id.button));
            assertEquals(links[i], opened());
        }
        // The phone opens as a tel URI with its spaces removed.
        assertEquals("tel:+16175550100", openLink(5));
        assertEquals("mailto:downtown@harborfitness.example", openLink(6));
        assertEquals("http://www.harborfitness.example", openLink(7));
    }

    // ---------------------------------------------------------------- helpers

    private void openTab(int itemId) {
        // The login is stored before the start, and the start must land on the main tabs;
        // otherwise the current screen becomes the failure message.
        steps.storeLogin("2001", "john@example.com", "johnpass1");
        assertTrue(app.screen(), app.start() instanceof MainTabActivity);
        steps.tab(itemId);
    }

    /** The view of this row of the shown list, as the list's adapter makes it. */
    private View row(int position) {
        AdapterView<?> list = (AdapterView<?>) app.view(android.R.id.list);
        // A null convertView makes the adapter build a new view on every call, so a row can be
        // read even if it is off screen.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the link in the text of this contact row. */
    private String openLink(int position) {
        TextView info = (TextView) row(position).findViewById(R.id.contact_info);
        URLSpan[] spans = ((Spanned) info.getText()).getSpans(0, info.length(), URLSpan.class);
        // The row's text must hold exactly one link, and its onClick is called directly, as a tap
        // on it would call it.
        assertEquals(1, spans.length);
        spans[0].onClick(info);
        app.settle();
        return opened();
    }

    /** The address of the page the app last asked another app to show. */
    private String opened() {
        Intent intent = app.asked(Intent.ACTION_VIEW);
        // A missing intent fails with the current screen in the message.
        assertNotNull("nothing opened on " + app.screen(), intent);
        return intent.getDataString();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() == View.VISIBLE) {
            // A Button with empty text adds nothing; every other text view adds its text and a
            // space, so callers trim the end.
            if (view instanceof TextView && !(view instanceof Button && ((Button) view).getText().length() == 0)) {
                out.append(((TextView) view).getText()).append(' ');
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    texts(((ViewGroup) view).getChildAt(i), out);
                }
            }
        }
        return out;
    }
}

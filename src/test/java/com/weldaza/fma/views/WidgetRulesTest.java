package com.weldaza.fma.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.weldaza.fma.R;
import com.weldaza.fma.domain.view.CreateAccountViewDomain.CreateAccountFields;
import com.weldaza.fma.model.Client;
import com.weldaza.fma.model.Gym;
import com.weldaza.fma.util.DialogHelper;
import com.weldaza.fma.views.fragments.adapters.ActionBarItemsAdapter;
import com.weldaza.fma.views.fragments.adapters.listeners.OnUserNavigationItemClick;
import com.weldaza.fma.views.widgets.CreateAccountFieldDate;
import com.weldaza.fma.views.widgets.SelectionHierarchyBuilder;
import com.weldaza.fma.views.widgets.SelectionItem;
import com.weldaza.fma.views.widgets.SmartSpinner;
import com.weldaza.fma.views.widgets.calendarview.CalendarDatePickerDialog;
import com.weldaza.fma.views.widgets.calendarview.CalendarView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * The rules of the picker widgets and adapters the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetRulesTest {

    @After
    public void clearBirthDate() {
        CreateAccountFields.BirthDate.getInfo().setValue(null);
    }

    @Test
    public void gymPickerChainsCountriesStatesAndStudiosTaggedWithTheirGym() {
        Gym midtown = gym("1", "US", "NY", "Midtown");
        Gym venice = gym("2", "US", "CA", "Venice");
        Gym soho = gym("3", "US", "NY", "SoHo");
        Gym toronto = gym("4", "Canada", "ON", "Toronto");
        List<SelectionItem> countries = SelectionHierarchyBuilder.buildSelectionHierarchy(
                Arrays.asList(midtown, venice, soho, toronto));
        assertEquals("[US, Canada]", countries.toString());
        assertEquals("[NY, CA]", countries.get(0).getSubItems().toString());

        // As InitLocationActivity chains its spinners: picking a country fills the states, a
        // state its studios, and a studio row carries its gym.
        Context context = RuntimeEnvironment.getApplication();
        SmartSpinner country = new SmartSpinner(context);
        SmartSpinner state = new SmartSpinner(context);
        SmartSpinner studio = new SmartSpinner(context);
        country.setNextSmartSpinner(state);
        country.setHint("country");
        state.setNextSmartSpinner(studio);
        state.setHint("state");
        studio.setHint("studio");
        country.setSelectionItems(countries);

        country.setSelection(1);
        assertEquals("[state, NY, CA]", state.getSelectionItems().toString());
        state.setSelection(1);
        List<SelectionItem> studios = studio.getSelectionItems();
        assertEquals("[studio, Midtown, SoHo]", studios.toString());
        assertSame(midtown, studios.get(1).getTag());
        assertSame(soho, studios.get(2).getTag());

        // A country with a single state: its list holds only that row, no hint.
        country.setSelection(2);
        assertEquals("[ON]", state.getSelectionItems().toString());
        assertSame(toronto, state.getSelectionItems().get(0).getSubItems().get(0).getTag());

        // Without a hint, all the items are listed.
        SmartSpinner plain = new SmartSpinner(context);
        plain.setSelectionItems(countries);
        assertEquals("[US, Canada]", plain.getSelectionItems().toString());
    }

    @Test
    public void birthDatePickedOnTheWheelsIsStoredAsYearMonthDay() {
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        CreateAccountFieldDate field = (CreateAccountFieldDate) CreateAccountFields.BirthDate.createWidgetView(activity);
        field.setDialogHelper(new DialogHelper(activity));
        activity.setContentView(field);

        field.findViewById(R.id.widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View picker = activity.getSupportFragmentManager().findFragmentByTag("dialogExpDate").getView();
        assertNotNull(picker);

        // 5 March, 30 years ago: the year wheel starts 100 years back.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 30;
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(4);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(2);
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(70);
        picker.findViewById(R.id.ok).performClick();

        assertEquals(year + "-03-05", CreateAccountFields.BirthDate.getInfo().getValue());
        assertEquals(year + "-03-05", ((TextView) field.findViewById(R.id.widget)).getText().toString());

        // The 30th of January, then February: the day falls back to February's last.
        field.findViewById(R.id.widget).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        picker = activity.getSupportFragmentManager().findFragmentByTag("dialogExpDate").getView();
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(0);
        ((WheelView) picker.findViewById(R.id.year)).setCurrentItem(70);
        ((WheelView) picker.findViewById(R.id.day)).setCurrentItem(29);
        ((WheelView) picker.findViewById(R.id.month)).setCurrentItem(1);
        picker.findViewById(R.id.ok).performClick();
        assertEquals(year + "-02-" + (new GregorianCalendar().isLeapYear(year) ? 29 : 28),
                CreateAccountFields.BirthDate.getInfo().getValue());
    }

    @Test
    public void navigationRowTapReportsItsItemAndCollapsedViewNamesStudioAndClient() {
        Context context = RuntimeEnvironment.getApplication();
        Client client = new Client();
        client.setFirstName("Ana");
        client.setLastName("Smith");
        ActionBarItemsAdapter adapter = new ActionBarItemsAdapter(context, client, "Midtown",
                Arrays.asList(R.string.logout, R.string.switch_studio));
        final List<Integer> selected = new ArrayList<Integer>();
        adapter.setOnUserNavigationItemClickListener(new OnUserNavigationItemClick() {
            @Override
            public void itemSelected(Integer itemSelected) {
                selected.add(itemSelected);
            }
        });
        ViewGroup parent = new FrameLayout(context);

        TextView row = (TextView) adapter.getDropDownView(1, null, parent);
        assertEquals(context.getString(R.string.switch_studio), row.getText().toString());
        row.performClick();
        adapter.getDropDownView(0, null, parent).performClick();
        assertEquals(Arrays.asList(R.string.switch_studio, R.string.logout), selected);

        ViewGroup collapsed = (ViewGroup) adapter.getView(1, null, parent);
        assertEquals("Midtown", ((TextView) collapsed.getChildAt(0)).getText().toString());
        assertEquals("Ana Smith", ((TextView) collapsed.getChildAt(1)).getText().toString());
    }

    @Test
    public void calendarDayTapReportsZeroBasedMonthAndCloses() {
        SherlockFragmentActivity activity = Robolectric.buildActivity(SherlockFragmentActivity.class).setup().get();
        final List<int[]> picked = new ArrayList<int[]>();
        CalendarDatePickerDialog dialog = new CalendarDatePickerDialog(activity,
                new CalendarDatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(CalendarView view, int year, int monthOfYear, int dayOfMonth) {
                        picked.add(new int[] { year, monthOfYear, dayOfMonth });
                    }
                }, 2024, Calendar.FEBRUARY, 10);
        dialog.show();
        View grid = dialog.getWindow().getDecorView();

        // February 2024 has a 29th; the next month starts on the 1st.
        assertFalse(findByText(grid, "30"));
        clickText(grid, "29");
        assertEquals("[2024, 1, 29]", Arrays.toString(picked.get(0)));
        assertFalse(dialog.isShowing());

        clickText(grid, ">");
        clickText(grid, "1");
        assertEquals("[2024, 2, 1]", Arrays.toString(picked.get(1)));
    }

    private static Gym gym(String id, String country, String state, String studio) {
        Gym gym = new Gym();
        gym.setId(id);
        gym.setCountry(country);
        gym.setState(state);
        gym.setStudio(studio);
        return gym;
    }

    private static boolean findByText(View view, String text) {
        return find(view, text) != null;
    }

    private static void clickText(View view, String text) {
        View found = find(view, text);
        assertNotNull(text, found);
        assertTrue(found.performClick());
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

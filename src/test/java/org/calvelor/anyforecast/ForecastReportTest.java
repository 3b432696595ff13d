/*
 * Opens a stored location's forecast report and checks its header, its short-term and daily
 * forecast rows and both charts. It also checks that scrolling the short-term chart relabels it as
 * tomorrow. After the activity is recreated, the report pager must come back on its first page
 * with the same location. The default time zone is set to Asia/Kolkata for the test and reset
 * afterwards.
 */
package org.calvelor.anyforecast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.github.mikephil.charting.charts.LineChart;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.forecast.ForecastReportPagerFragment;
import org.junit.After;
import org.junit.Test;

import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ForecastReportTest extends AppTest {

    @After
    public void restoreTimeZone() {
        // setDefault(null) returns to the JVM's own default zone, so Kolkata does not leak into
        // later tests.
        TimeZone.setDefault(null);
    }

    @Test
    public void aLocationsPageShowsItsColumnsAndCharts() throws Exception {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        // distance -1 is the value ForecastLocation holds before any sort.
        storeUserData("{\"appSettings\": {\"selectedPage\": 1}, \"forecastUserLocations\": ["
                + "{\"name\": \"HAMBURG-FUHLSB.\", \"id\": \"10147\", \"distance\": -1},"
                + "{\"name\": \"BERLIN-TEGEL\", \"id\": \"10382\", \"distance\": -1}]}");
        MainActivity activity = startApp();
        RecyclerView locationList = activity.findViewById(R.id.location_list);
        // Waits for the downloaded forecast data as well as the two rows.
        waitFor(() -> MainActivity.userData.getForecastData() != null && locationList.getChildCount() == 2);

        // The second wait needs the daily list filled, not just the header, before the assertions
        // read the rows.
        locationList.getChildAt(0).findViewById(R.id.item).performClick();
        waitFor(() -> activity.findViewById(R.id.text_location) != null
                && ((ViewGroup) activity.findViewById(R.id.these_days).findViewById(R.id.forecast_list)).getChildCount() > 0);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof ForecastReportPagerFragment);
        // getNiceName upper-cases each letter that follows a non-letter and lower-cases the rest,
        // so HAMBURG-FUHLSB. becomes Hamburg-Fuhlsb.
        assertEquals("Hamburg-Fuhlsb.", ((TextView) activity.findViewById(R.id.text_location)).getText().toString());
        // Whole degrees with an optional minus, e.g. -3°C or 12°C; the daily rows instead hold two
        // values, as in -2/5°C.
        assertTrue(((TextView) activity.findViewById(R.id.text_temperature)).getText().toString().matches("-?\\d+°C"));
        assertFalse(((TextView) activity.findViewById(R.id.text_weather)).getText().toString().isEmpty());
        ViewGroup shortTerm = activity.findViewById(R.id.this_day).findViewById(R.id.forecast_list);
        ViewGroup daily = activity.findViewById(R.id.these_days).findViewById(R.id.forecast_list);
        // Row counts the served data is expected to give: 18 short-term entries and 10 days.
        assertEquals(18, shortTerm.getChildCount());
        assertEquals(10, daily.getChildCount());
        assertTrue(((TextView) shortTerm.getChildAt(0).findViewById(R.id.temp)).getText().toString().matches("-?\\d+°C"));
        // Kolkata is UTC+05:30, so a time on a full UTC hour, e.g. 06:00 UTC, shows as 11:30; the
        // ":30" check relies on that offset.
        assertTrue(((TextView) shortTerm.getChildAt(0).findViewById(R.id.time)).getText().toString().endsWith(":30"));
        assertTrue(((TextView) daily.getChildAt(0).findViewById(R.id.temp)).getText().toString().matches("-?\\d+/-?\\d+°C"));
        for (int day : new int[]{R.id.this_day, R.id.these_days}) {
            LineChart chart = activity.findViewById(day).findViewById(R.id.chart);
            // Each chart must hold two data sets, and the first must have points.
            assertEquals(2, chart.getData().getDataSets().size());
            assertFalse(chart.getData().getDataSets().get(0).getEntries().isEmpty());
        }

        View chart = activity.findViewById(R.id.this_day).findViewById(R.id.chart);
        // Scrolls the container one pixel past a third of the chart's width, e.g. 301 for a width
        // of 900; the label above must then read tomorrow.
        activity.findViewById(R.id.chart_scroll).scrollTo(chart.getLayoutParams().width / 3 + 1, 0);
        assertEquals(activity.getString(R.string.tomorrow),
                ((TextView) activity.findViewById(R.id.this_day).findViewById(R.id.label)).getText().toString());

        // recreate rebuilds the activity as a configuration change would; ViewPager2 tags its
        // fragment for item 0 as "f0", which must again show Hamburg.
        controller.recreate();
        idle(100);
        Fragment pager = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_view);
        assertEquals(0, ((ViewPager2) pager.getView().findViewById(R.id.report_pager)).getCurrentItem());
        Fragment report = controller.get().getSupportFragmentManager().findFragmentByTag("f0");
        assertEquals("Hamburg-Fuhlsb.", ((TextView) report.getView().findViewById(R.id.text_location)).getText().toString());
    }
}

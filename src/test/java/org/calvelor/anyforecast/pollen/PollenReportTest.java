/*
 * Opens the pollen report for the stored HOME location from the list. It checks the header and,
 * for each chosen pollen type, a colour bar built from today's data. It also checks that the
 * report survives an activity recreate.
 */
package org.calvelor.anyforecast.pollen;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.calvelor.anyforecast.AppTest;
import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;
import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PollenReportTest extends AppTest {

    @Test
    public void theChosenTypesGetTheirColourBars() throws Exception {
        storeUserData(PollenListTest.HOME);
        MainActivity activity = startApp();
        RecyclerView locationList = activity.findViewById(R.id.location_list);
        waitFor(() -> locationList.getChildCount() == 1);
        locationList.getChildAt(0).findViewById(R.id.location_data).performClick();
        idle(100);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof PollenReportFragment);
        assertEquals("Home", ((TextView) activity.findViewById(R.id.location_name)).getText().toString());
        // Region id 41 is shown as Nordrhein-Westfalen.
        assertEquals("Nordrhein-Westfalen", ((TextView) activity.findViewById(R.id.location_region)).getText().toString());
        // The date line is today's date in dd.MM.yyyy form.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").format(new Date()),
                ((TextView) activity.findViewById(R.id.location_date)).getText().toString());
        assertTrue(activity.findViewById(R.id.color_palette).getBackground() instanceof GradientDrawable);

        PollenRegion region = null;
        // The expected levels are loaded here through PollenDataManager.loadTodaysData and taken
        // from the part region with id 41.
        for (PollenRegion candidate : PollenDataManager.loadTodaysData(activity).getData()) {
            if (candidate.partRegionId == 41) {
                region = candidate;
            }
        }
        int[] levels = activity.getResources().getIntArray(R.array.pollen_stress_color_level);
        RecyclerView rows = activity.findViewById(R.id.pollen_stress);
        // There are three rows, one for each selected type.
        waitFor(() -> rows.getChildCount() == 3);
        for (int i = 0; i < 3; i++) {
            String key = ((TextView) rows.getChildAt(i).findViewById(R.id.pollen_type_name)).getText().toString();
            // Each row's shown name is the key into the region's pollen map.
            PollenProperties properties = region.pollen.get(key);
            Drawable bar = rows.getChildAt(i).findViewById(R.id.pollen_type_stress_all).getBackground();
            // A negative level for today or tomorrow means no bar background at all.
            if (properties.getToday() < 0 || properties.getTomorrow() < 0) {
                assertNull(bar);
            } else {
                // Otherwise the bar is a two-colour gradient indexed by level times two, so today
                // 1.5 and tomorrow 2 pick levels[3] and levels[4]; half steps get their own
                // entries.
                assertArrayEquals(new int[]{levels[(int) (properties.getToday() * 2)], levels[(int) (properties.getTomorrow() * 2)]},
                        ((GradientDrawable) bar).getColors());
            }
        }

        // After recreate the report is still in main_view, with the same location name.
        controller.recreate();
        Fragment report = controller.get().getSupportFragmentManager().findFragmentById(R.id.main_view);
        assertEquals("Home", ((TextView) report.getView().findViewById(R.id.location_name)).getText().toString());
    }
}

package org.calvelor.anyforecast;

import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.calvelor.anyforecast.activities.MainActivity;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ForecastListTest extends AppTest {

    @Test
    public void searchAddMarkAndDelete() throws Exception {
        MainActivity activity = startApp();
        selectPage(R.id.bottom_navigation_report);
        RecyclerView searchList = activity.findViewById(R.id.search_list);
        waitFor(() -> searchList.getAdapter() != null && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        ((SearchView) activity.findViewById(R.id.foreacast_location_search)).setQuery("fuhls", false);
        waitFor(() -> visible(searchList) && searchList.getAdapter().getItemCount() == 1 && searchList.getChildCount() == 1);
        searchList.getChildAt(0).performClick();

        assertEquals("HAMBURG-FUHLSB.", MainActivity.userData.getForecastUserLocations().get(0).getName());
        RecyclerView locationList = activity.findViewById(R.id.location_list);
        waitFor(() -> locationList.getChildCount() == 1);
        locationList.getChildAt(0).findViewById(R.id.item).performLongClick();
        assertTrue(visible(activity.findViewById(R.id.delete)));
        activity.findViewById(R.id.delete).performClick();

        assertTrue(MainActivity.userData.getForecastUserLocations().isEmpty());
    }
}

/*
 * Drives the list of forecast locations. One test searches the catalogue, adds the single match
 * and deletes it through a long click and the delete button. The other stores 40 locations, marks
 * the first row, scrolls to the end and marks the row then at the top. It then checks that
 * deleting removes exactly one location, the one named on that row.
 */
package org.calvelor.anyforecast;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.forecast.ForecastLocation;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ForecastListTest extends AppTest {

    @Test
    public void searchAddMarkAndDelete() throws Exception {
        MainActivity activity = startApp();
        selectPage(R.id.bottom_navigation_report);
        RecyclerView searchList = activity.findViewById(R.id.search_list);
        // The catalogue loads in the background; waiting for the adapter and for the progress bar
        // to be gone keeps the query from filtering an empty list.
        waitFor(() -> searchList.getAdapter() != null && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);

        ((SearchView) activity.findViewById(R.id.foreacast_location_search)).setQuery("fuhls", false);
        // setQuery with submit false filters as typing would; the child count also waits for the
        // single row to be laid out before it is clicked.
        waitFor(() -> visible(searchList) && searchList.getAdapter().getItemCount() == 1 && searchList.getChildCount() == 1);
        searchList.getChildAt(0).performClick();

        // The stored name keeps the catalogue's upper case; only getNiceName changes it for
        // display.
        assertEquals("HAMBURG-FUHLSB.", MainActivity.userData.getForecastUserLocations().get(0).getName());
        RecyclerView locationList = activity.findViewById(R.id.location_list);
        waitFor(() -> locationList.getChildCount() == 1);
        // The long click goes to the row's item view, after which the delete button must be
        // visible.
        locationList.getChildAt(0).findViewById(R.id.item).performLongClick();
        assertTrue(visible(activity.findViewById(R.id.delete)));
        activity.findViewById(R.id.delete).performClick();

        assertTrue(MainActivity.userData.getForecastUserLocations().isEmpty());
    }

    @Test
    public void aCheckStaysWithItsLocationOnAScrolledList() throws Exception {
        // All 40 entries share one station id, so only the names L0 to L39 tell them apart.
        StringBuilder locations = new StringBuilder("{\"name\": \"L0\", \"id\": \"10147\"}");
        for (int i = 1; i < 40; i++) {
            locations.append(", {\"name\": \"L").append(i).append("\", \"id\": \"10147\"}");
        }
        // selectedPage 1 opens the app on the page that holds location_list.
        storeUserData("{\"appSettings\": {\"selectedPage\": 1}, \"forecastUserLocations\": [" + locations + "]}");
        MainActivity activity = startApp();
        RecyclerView locationList = activity.findViewById(R.id.location_list);
        waitFor(() -> locationList.getChildCount() > 0 && activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        locationList.getChildAt(0).findViewById(R.id.item).performLongClick();

        // Scrolling far past the end lands on the last rows; the name on the top row is read
        // before that row is marked.
        locationList.scrollBy(0, 100000);
        View first = locationList.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.location_name)).getText().toString();
        first.findViewById(R.id.item).performLongClick();
        activity.findViewById(R.id.delete).performClick();

        // Exactly one of the 40 must be gone, and none left may carry the name read from the
        // scrolled row.
        assertEquals(39, MainActivity.userData.getForecastUserLocations().size());
        for (ForecastLocation location : MainActivity.userData.getForecastUserLocations()) {
            assertFalse(location.getName().equals(name));
        }
    }
}

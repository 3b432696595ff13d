/*
 * Runs the pollen location list in MainActivity against stored user data. It checks that a
 * location is listed, then deleted through a long click, the delete button and a confirmation
 * dialog. It checks that check marks stay with their locations when rows are recycled on
 * scrolling. It checks that the download failure text shows when the data server is down. HOME is
 * reused by PollenReportTest.
 */
package org.calvelor.anyforecast.pollen;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.calvelor.anyforecast.AppTest;
import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import dataserver.DataServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class PollenListTest extends AppTest {

    /**
     * Opens on page 2 with one location named Home in region 41 and three selected pollen types.
     */
    static final String HOME = "{\"appSettings\": {\"selectedPage\": 2}, \"pollenLocationData\": ["
            + "{\"name\": \"Home\", \"regionId\": 41, \"selectedPollen\": [\"Hasel\", \"Birke\", \"Graeser\"]}]}";

    @Test
    public void aStoredLocationIsListedAndDeletedAfterAsking() throws Exception {
        storeUserData(HOME);
        MainActivity activity = startApp();
        RecyclerView locationList = activity.findViewById(R.id.location_list);
        waitFor(() -> locationList.getChildCount() == 1);
        assertEquals("Home", ((TextView) locationList.getChildAt(0).findViewById(R.id.location_name)).getText().toString());

        // A long click on the row's data area selects it; the delete button acts on the selection
        // once the positive dialog button confirms.
        locationList.getChildAt(0).findViewById(R.id.location_data).performLongClick();
        activity.findViewById(R.id.delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        // The location leaves the stored list as well as the screen.
        assertTrue(MainActivity.userData.getPollenLocationData().isEmpty());
        waitFor(() -> locationList.getChildCount() == 0);
    }

    @Test
    public void checksAndDeletionFollowTheLocationsOnAScrolledList() throws Exception {
        // Builds forty locations, L0 to L39, all in region 41.
        StringBuilder locations = new StringBuilder("{\"name\": \"L0\", \"regionId\": 41}");
        for (int i = 1; i < 40; i++) {
            locations.append(", {\"name\": \"L").append(i).append("\", \"regionId\": 41}");
        }
        storeUserData("{\"appSettings\": {\"selectedPage\": 2}, \"pollenLocationData\": [" + locations + "]}");
        MainActivity activity = startApp();
        RecyclerView locationList = activity.findViewById(R.id.location_list);
        waitFor(() -> locationList.getChildCount() > 0);
        // Marks the first location before scrolling.
        locationList.getChildAt(0).findViewById(R.id.location_data).performLongClick();

        // Scrolling to the end reuses row views; none of the rows now shown may be checked, so a
        // check belongs to its location, not to the view that showed it.
        locationList.scrollBy(0, 100000);
        for (int i = 0; i < locationList.getChildCount(); i++) {
            assertFalse(((CheckBox) locationList.getChildAt(i).findViewById(R.id.location_checkbox)).isChecked());
        }
        View first = locationList.getChildAt(0);
        String name = ((TextView) first.findViewById(R.id.location_name)).getText().toString();
        // Deleting after this long click must remove exactly one location, the one named on this
        // row.
        first.findViewById(R.id.location_data).performLongClick();
        activity.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);

        assertEquals(39, MainActivity.userData.getPollenLocationData().size());
        for (UserLocation location : MainActivity.userData.getPollenLocationData()) {
            assertFalse(location.name.equals(name));
        }
    }

    @Test
    public void anUnreachableServerShowsTheFailure() throws Exception {
        // Stopping the data server makes the pollen download fail.
        if (server != null) {
            server.stop(0);
        }
        try {
            MainActivity activity = startApp();
            selectPage(R.id.bottom_navigation_pollen);
            TextView message = activity.findViewById(R.id.status_message);
            waitFor(() -> visible(message));
            // Once visible, the status message must show the download_failed text.
            assertEquals(activity.getString(R.string.download_failed), message.getText().toString());
        } finally {
            if (server != null) {
                // A new server is started on DataServer.DEFAULT_PORT only if one was running
                // before, so later tests find it again.
                server = DataServer.start(DataServer.DEFAULT_PORT);
            }
        }
    }
}

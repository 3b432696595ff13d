/*
 * Drives MainActivity's bottom bar and back button, then checks which fragment fills main_view,
 * which page number is stored in the app settings, whether the bar is shown and when the activity
 * finishes.
 */
package org.calvelor.anyforecast;

import android.view.View;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.pollen.PollenListFragment;
import org.calvelor.anyforecast.pollen.PollenReportFragment;
import org.calvelor.anyforecast.pollen.UserLocation;
import org.calvelor.anyforecast.radar.RadarFragment;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class NavigationTest extends AppTest {

    @Test
    public void theBarSwitchesPagesAndStoresThePage() {
        MainActivity activity = startApp();
        // With no stored page the app opens on the radar page.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof RadarFragment);

        selectPage(R.id.bottom_navigation_pollen);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof PollenListFragment);
        // Choosing the pollen item stores page number 2.
        assertEquals(2, MainActivity.userData.getAppSettings().getSelectedPage());
        int backStack = activity.getSupportFragmentManager().getBackStackEntryCount();
        selectPage(R.id.bottom_navigation_pollen);
        // Tapping the item that is already selected must not push another back-stack entry.
        assertEquals(backStack, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void backOnAMainPageNeedsASecondPressInTime() {
        MainActivity activity = startApp();

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.closing_app), ShadowToast.getTextOfLatestToast());

        // The first press only shows the closing toast; after idle(1600) one more press still does
        // not finish, so that window has lapsed and this press opens a new one, which the next
        // immediate press uses to finish.
        idle(1600);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromAChildPageRestoresTheBar() {
        storeUserData("{\"appSettings\": {\"selectedPage\": 2}}");
        MainActivity activity = startApp();
        // A report page set with true as the second argument hides the bottom bar.
        activity.setFragment(PollenReportFragment.newInstance(new UserLocation()), true);
        idle(100);
        assertEquals(View.GONE, activity.findViewById(R.id.navigation_bar).getVisibility());

        // Back from the report returns to the pollen list and shows the bar again, without
        // starting the close sequence.
        activity.onBackPressed();
        idle(100);

        assertEquals(View.VISIBLE, activity.findViewById(R.id.navigation_bar).getVisibility());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof PollenListFragment);
        assertFalse(activity.isFinishing());
    }
}

/*
 * Checks that MainActivity first shows a loading screen without the bottom bar and, after
 * idle(3000), opens on the page stored in the app settings.
 */
package org.calvelor.anyforecast;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.pollen.PollenListFragment;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class StartTest extends AppTest {

    @Test
    public void splashThenTheLastSelectedPage() {
        storeUserData("{\"appSettings\": {\"selectedPage\": 2}}");
        // Built directly, not through startApp, so the screen right after setup is checked before
        // any idling.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNotNull(activity.findViewById(R.id.radar_image_loading_indicator));
        assertNull(activity.findViewById(R.id.navigation_bar));

        idle(3000);

        BottomNavigationView navigationBar = activity.findViewById(R.id.navigation_bar);
        // Stored page 2 selects the pollen item and puts the pollen list in main_view.
        assertEquals(R.id.bottom_navigation_pollen, navigationBar.getSelectedItemId());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_view) instanceof PollenListFragment);
    }
}

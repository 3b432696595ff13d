/*
 * Checks two screens outside MainActivity: a UserSelectionFragment hosted in a bare
 * AppCompatActivity, and the pages a FragmentAdapter hands out by position.
 */
package org.calvelor.anyforecast;

import androidx.appcompat.app.AppCompatActivity;

import org.calvelor.anyforecast.forecast.ForecastListFragment;
import org.calvelor.anyforecast.general.FragmentAdapter;
import org.calvelor.anyforecast.general.UserSelectionFragment;
import org.calvelor.anyforecast.pollen.PollenListFragment;
import org.calvelor.anyforecast.radar.RadarFragment;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class PublicScreensTest extends AppTest {

    @Test
    public void userSelectionOpensInAHostAndTheAdapterGivesTheMainPages() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserSelectionFragment fragment = UserSelectionFragment.newInstance();
        // commitNow runs the add at once, so the fragment's view exists for the lookups below.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        assertNotNull(fragment.getView().findViewById(R.id.select_plugin));
        // The start button must already carry an animation once the view is created.
        assertNotNull(fragment.getView().findViewById(R.id.start_plugin).getAnimation());

        FragmentAdapter adapter = new FragmentAdapter(host);
        // Positions 0, 1 and 2 give the radar, forecast and pollen pages; position 2 matches the
        // page number stored for pollen in NavigationTest.
        assertEquals(3, adapter.getItemCount());
        assertTrue(adapter.createFragment(0) instanceof RadarFragment);
        assertTrue(adapter.createFragment(1) instanceof ForecastListFragment);
        assertTrue(adapter.createFragment(2) instanceof PollenListFragment);
    }
}

/*
 * Checks that the selected page, a pollen location and a forecast station added during a session
 * can be read back through UserData.getInstance after the activity is destroyed and freshInstall()
 * has run.
 */
package org.calvelor.anyforecast;

import android.location.Location;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.forecast.ForecastLocation;
import org.calvelor.anyforecast.pollen.UserData;
import org.calvelor.anyforecast.pollen.UserLocation;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

public class UserDataTest extends AppTest {

    @Test
    public void locationsAndThePageSurviveARestart() throws Exception {
        startApp();
        selectPage(R.id.bottom_navigation_pollen);
        UserLocation home = new UserLocation();
        // Region 41 and the single selected pollen type are each compared after the reload.
        home.setRegionId(41);
        home.setSelectedPollen(Arrays.asList("Birke"));
        MainActivity.userData.getPollenLocationData().add(home);
        // Only the latitude of this position is set, and it is compared within 1e-9.
        Location position = new Location("");
        position.setLatitude(53.63);
        MainActivity.userData.getForecastUserLocations().add(new ForecastLocation("HAMBURG-FUHLSB.", "10147", position));
        // The activity goes through pause, stop and destroy before anything is read back.
        controller.pause().stop().destroy();
        controller = null;

        freshInstall();
        UserData loaded = UserData.getInstance(RuntimeEnvironment.getApplication());

        assertEquals(2, loaded.getAppSettings().getSelectedPage());
        assertEquals(41, loaded.getPollenLocationData().get(0).getRegionId());
        assertEquals(Arrays.asList("Birke"), loaded.getPollenLocationData().get(0).getSelectedPollen());
        assertEquals("10147", loaded.getForecastUserLocations().get(0).getId());
        assertEquals(53.63, loaded.getForecastUserLocations().get(0).getLocation().getLatitude(), 1e-9);
    }
}

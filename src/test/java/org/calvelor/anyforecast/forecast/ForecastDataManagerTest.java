/*
 * Runs ForecastDataManager's catalogue and station-data loads against files written into the app's
 * forecast/data folder and waits up to five seconds for the callback. The callback packs its
 * success flag and payload into an array and completes a future, so answer[0] is the flag and
 * answer[1] the payload. The data tests first fill the static MainActivity.userData with stations
 * and matching catalogue entries, then call loadData.
 */
package org.calvelor.anyforecast.forecast;

import android.content.Context;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.pollen.UserData;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ForecastDataManagerTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own future and callback.
     */
    Context context = RuntimeEnvironment.getApplication();
    File folder = new File(context.getFilesDir(), "forecast/data");
    ForecastDataManager manager = ForecastDataManager.newInstance(null);
    CompletableFuture<Object[]> result = new CompletableFuture<>();
    /**
     * Completing the future lets the test thread block on get with a timeout instead of polling.
     */
    LoadDataInterface callback = (success, data) -> result.complete(new Object[]{success, data});

    @Before
    public void prepare() {
        // The folder must exist before the tests write files into it.
        folder.mkdirs();
    }

    @Test
    public void catalogueLinesWithoutFiveFieldsAreSkipped() throws Exception {
        // The catalogue file name is catalog. followed by the current year and month, taken from
        // today's date.
        String name = new SimpleDateFormat("'catalog'.yyyyMM").format(new Date());
        // After the header, only the first data line has exactly five semicolon-separated fields;
        // the four-field and six-field lines must both be skipped.
        Files.writeString(new File(folder, name).toPath(), "header\n10147;HAMBURG-FUHLSB.;9.99;53.63;11\n"
                + "10382;BERLIN-TEGEL;13.31;52.56\n10513;KOELN/BONN;7.16;50.86;92;x\n");

        manager.loadCatalog(context, callback);

        Object[] answer = result.get(5, TimeUnit.SECONDS);
        Map<String, ForecastLocation> catalogue = (Map<String, ForecastLocation>) answer[1];
        assertTrue((Boolean) answer[0]);
        assertEquals(Collections.singleton("10147"), catalogue.keySet());
        // The latitude comes from the fourth field of the kept line.
        assertEquals(53.63, catalogue.get("10147").getLocation().getLatitude(), 1e-4);
    }

    @Test
    public void aBrokenStationFileFailsTheLoad() throws Exception {
        MainActivity.userData = UserData.getInstance(context);
        ForecastLocation station = new ForecastLocation("HAMBURG-FUHLSB.", "10147", null);
        MainActivity.userData.getForecastUserLocations().add(station);
        MainActivity.userData.setCatalogData(Collections.singletonMap("10147", station));
        Files.writeString(new File(folder, "indexFile").toPath(), "1797516000\n1797519600\n");
        // This plain station file makes the whole load report failure with null data.
        Files.writeString(new File(folder, "10147.data").toPath(), "x;1797516000;10147;x;3\nTTT;x;280.1;280.2\n");

        manager.loadData(context, callback);

        Object[] answer = result.get(5, TimeUnit.SECONDS);
        assertFalse((Boolean) answer[0]);
        assertNull(answer[1]);
    }

    @Test
    public void aZipThatDoesNotUnzipSkipsOnlyItsStation() throws Exception {
        MainActivity.userData = UserData.getInstance(context);
        ForecastLocation hamburg = new ForecastLocation("HAMBURG-FUHLSB.", "10147", null);
        ForecastLocation berlin = new ForecastLocation("BERLIN-TEGEL", "10382", null);
        MainActivity.userData.setForecastUserLocations(new ArrayList<>(Arrays.asList(hamburg, berlin)));
        MainActivity.userData.setCatalogData(Map.of("10147", hamburg, "10382", berlin));
        Files.writeString(new File(folder, "indexFile").toPath(), "1797516000\n1797519600\n");
        // A .zip that cannot be unzipped drops only its own station: the load still succeeds and
        // returns the other station alone, unlike the broken plain file above, which fails
        // everything.
        Files.writeString(new File(folder, "10147.data.zip").toPath(), "not a zip");
        Files.writeString(new File(folder, "10382.data").toPath(), "x;1797516000;10382;x;1\nTTT;x;280.1;280.2\n");

        manager.loadData(context, callback);

        Object[] answer = result.get(5, TimeUnit.SECONDS);
        assertTrue((Boolean) answer[0]);
        assertEquals(Collections.singleton("10382"), ((Map<String, ForecastData>) answer[1]).keySet());
    }
}

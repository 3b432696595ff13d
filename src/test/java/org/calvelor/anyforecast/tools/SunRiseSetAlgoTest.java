/*
 * Checks SunRiseSetAlgo.sunIsUp at chosen UTC instants for places built from latitude and
 * longitude: around a Hamburg midsummer sunrise and sunset, on a winter morning, and in Tromsø's
 * polar night and midnight sun.
 */
package org.calvelor.anyforecast.tools;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Instant;
import java.util.Date;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SunRiseSetAlgoTest {

    static Location place(double latitude, double longitude) {
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    static Date at(String time) {
        return Date.from(Instant.parse(time));
    }

    @Test
    public void upByDayAndDownByNight() {
        Location hamburg = place(53.55, 10.0);
        // sunrise 02:50 and sunset 19:50 UTC on that day
        assertTrue(SunRiseSetAlgo.sunIsUp(hamburg, at("2026-06-21T03:10:00Z")));
        assertTrue(SunRiseSetAlgo.sunIsUp(hamburg, at("2026-06-21T19:30:00Z")));
        assertFalse(SunRiseSetAlgo.sunIsUp(hamburg, at("2026-06-21T20:15:00Z")));
        assertFalse(SunRiseSetAlgo.sunIsUp(hamburg, at("2026-12-21T06:00:00Z")));
    }

    @Test
    public void polarNightAndPolarDay() {
        Location tromsoe = place(69.65, 18.96);
        // 11:00 UTC is about 12:16 local solar time at 18.96° east (18.96 / 15 hours ahead), so it
        // is near noon, yet the sun stays down.
        assertFalse(SunRiseSetAlgo.sunIsUp(tromsoe, at("2026-12-21T11:00:00Z")));
        // At about 00:16 local solar time the June sun is still up.
        assertTrue(SunRiseSetAlgo.sunIsUp(tromsoe, at("2026-06-21T23:00:00Z")));
    }
}

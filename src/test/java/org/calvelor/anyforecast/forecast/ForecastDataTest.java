/*
 * Builds ForecastData by hand and checks how getData groups a series into windows and how getTimes
 * steps, rounds and shifts the hourly times. data() lays out 48 hourly slots from the current full
 * hour.
 */
package org.calvelor.anyforecast.forecast;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class ForecastDataTest {

    /**
     * Marks a gap in a series; the tests expect it never to reach a result.
     */
    static final float MISSING = 9999999999f;

    /** 48 hourly values from the current hour on, the last one given repeated. */
    static ForecastData data(String key, Float... values) {
        // Seconds since the epoch, rounded down to the hour.
        long hour = System.currentTimeMillis() / 1000 / 3600 * 3600;
        List<Long> times = new ArrayList<>();
        for (int i = 0; i < 48; i++) {
            times.add(hour + i * 3600L);
        }
        List<Float> series = new ArrayList<>(Arrays.asList(values));
        // Padding with the last given value keeps each series at 48 entries, one per time.
        while (series.size() < 48) {
            series.add(values[values.length - 1]);
        }
        ForecastData forecastData = new ForecastData();
        forecastData.setTimes(times);
        forecastData.getData().put(key, series);
        return forecastData;
    }

    @Test
    public void gapsTakeTheNextValidValueAndKelvinBecomesCelsius() {
        ForecastData forecastData = data("TTT", 293.15f, MISSING, MISSING, 297.15f);

        // The gaps take 297.15 from the next valid value, so the first window of four averages
        // (293.15 + 3 × 297.15) / 4 = 296.15 K, which is 23 °C.
        List<Float> averages = forecastData.getData(4, 1, "TTT", ForecastData.EvalType.Average);

        assertEquals(23f, averages.get(0), 1e-3);
        // The gap filling is written back into the stored series, not only used for the result.
        assertEquals(297.15f, forecastData.getData().get("TTT").get(1), 1e-3);
        assertEquals(6, averages.size());
    }

    @Test
    public void minimumAndMaximumOfAWindow() {
        ForecastData forecastData = data("R101", 10f, MISSING, 70f, 40f);

        // The gap at index 1 takes 70 from the next value, so the window 10, 70, 70, 40 gives
        // minimum 10 and maximum 70; with 2 as the second argument there are 12 groups instead of
        // 6.
        assertEquals(10f, forecastData.getData(4, 2, "R101", ForecastData.EvalType.Minimum).get(0), 1e-3);
        assertEquals(70f, forecastData.getData(4, 2, "R101", ForecastData.EvalType.Maximum).get(0), 1e-3);
        assertEquals(12, forecastData.getData(4, 2, "R101", ForecastData.EvalType.Maximum).size());
    }

    @Test
    public void onlyMissingValuesGiveNoGroups() {
        assertEquals(0, data("FF", MISSING).getData(4, 1, "FF", ForecastData.EvalType.Average).size());
    }

    @Test
    public void timesStepRoundAndShift() {
        ForecastData forecastData = data("TTT", 283.15f);
        long hour = forecastData.getTimes().get(0);

        List<Long> days = forecastData.getTimes(24, 86400, 43200);

        assertEquals(2, days.size());
        // With a step of 24 over 48 times, indices 1 and 25 are taken; the first, hour + 3600, is
        // rounded down to a multiple of 86400 and shifted by 43200.
        assertEquals((hour + 3600) / 86400 * 86400 + 43200, (long) days.get(0));
        // With step 4 the picked indices are 1, 5, 9 and so on, so entry 1 is the raw time at
        // index 5.
        assertEquals(forecastData.getTimes().get(5), forecastData.getTimes(4, 3600, 0).get(1));
    }
}

package org.calvelor.anyforecast.tools;

import android.location.Location;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Sunrise and sunset by the standard sunrise equation (official zenith 90.833 degrees).
 */
public class SunRiseSetAlgo {

    private static final double ZENITH = 90.833;

    /**
     * Whether the sun is up at the location at that time. Polar day gives true, polar night false.
     */
    public static boolean sunIsUp(Location location, Date dateTime) {
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(dateTime);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        double hour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0;

        Double sunrise = utcHour(dayOfYear, location, true);
        Double sunset = utcHour(dayOfYear, location, false);
        if (sunrise == null || sunset == null) {
            // no rise or set this day: up all day when the sun stays above the horizon at noon
            return cosHourAngle(dayOfYear + (12 - location.getLongitude() / 15) / 24, location) < -1;
        }
        if (sunrise < sunset) {
            return hour >= sunrise && hour < sunset;
        }
        return hour >= sunrise || hour < sunset;
    }

    /**
     * The hour (UTC) of sunrise or sunset on that day of the year, null when there is none.
     */
    private static Double utcHour(int dayOfYear, Location location, boolean rising) {
        double longitudeHour = location.getLongitude() / 15;
        double t = dayOfYear + ((rising ? 6 : 18) - longitudeHour) / 24;
        double cosH = cosHourAngle(t, location);
        if (cosH > 1 || cosH < -1) {
            return null;
        }
        double hourAngle = Math.toDegrees(Math.acos(cosH));
        if (rising) {
            hourAngle = 360 - hourAngle;
        }
        double localMeanTime = hourAngle / 15 + rightAscension(t) - 0.06571 * t - 6.622;
        return mod(localMeanTime - longitudeHour, 24);
    }

    /**
     * The cosine of the sun's local hour angle at the zenith; above 1 the sun stays below it, below
     * -1 it stays above it.
     */
    private static double cosHourAngle(double t, Location location) {
        double sinDeclination = 0.39782 * Math.sin(Math.toRadians(trueLongitude(t)));
        double cosDeclination = Math.cos(Math.asin(sinDeclination));
        double latitude = Math.toRadians(location.getLatitude());
        return (Math.cos(Math.toRadians(ZENITH)) - sinDeclination * Math.sin(latitude))
                / (cosDeclination * Math.cos(latitude));
    }

    private static double trueLongitude(double t) {
        double meanAnomaly = 0.9856 * t - 3.289;
        double m = Math.toRadians(meanAnomaly);
        return mod(meanAnomaly + 1.916 * Math.sin(m) + 0.020 * Math.sin(2 * m) + 282.634, 360);
    }

    /**
     * The sun's right ascension in hours, in the same quadrant as its true longitude.
     */
    private static double rightAscension(double t) {
        double longitude = trueLongitude(t);
        double ascension = mod(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(longitude)))), 360);
        ascension += Math.floor(longitude / 90) * 90 - Math.floor(ascension / 90) * 90;
        return ascension / 15;
    }

    private static double mod(double value, double range) {
        return ((value % range) + range) % range;
    }
}

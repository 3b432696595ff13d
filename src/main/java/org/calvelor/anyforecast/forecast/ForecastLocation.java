package org.calvelor.anyforecast.forecast;

import android.location.Location;

/**
 * A station of the forecast catalogue. The name is the catalogue's upper-case name; the distance
 * is in metres from the user's last position, -1 until LocationTools.sortLocations sets it.
 */
public class ForecastLocation {

    String name;
    String id;
    Location location;
    float distance = -1;

    public ForecastLocation(String name, String id, Location location) {
        this.name = name;
        this.id = id;
        this.location = location;
    }

    public ForecastLocation(ForecastLocation forecastLocation) {
        this(forecastLocation.name, forecastLocation.id, forecastLocation.location);
        this.distance = forecastLocation.distance;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * The name as shown: each word capitalised, e.g. HAMBURG-FUHLSB. gives Hamburg-Fuhlsb.
     */
    public String getNiceName() {
        StringBuilder niceName = new StringBuilder();
        boolean wordStart = true;
        for (char c : name.toCharArray()) {
            niceName.append(wordStart ? Character.toUpperCase(c) : Character.toLowerCase(c));
            wordStart = !Character.isLetter(c);
        }
        return niceName.toString();
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }
}

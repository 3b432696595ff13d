package org.calvelor.anyforecast.tools;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.location.LocationManagerCompat;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.data.AppSettings;
import org.calvelor.anyforecast.forecast.ForecastLocation;
import org.calvelor.anyforecast.forecast.LoadDataInterface;

/**
 * Asks for the location permission and for switching location on, following the user's answers
 * kept in AppSettings, and hands the device's fixes to the pages' callbacks.
 */
public class LocationTools {

    public static final int REQUEST_PERMISSION = 4096;
    public static final int REQUEST_SWITCH_ON = 4098;

    /**
     * The newest fix; set before a callback hears of it.
     */
    public static Location lastLocation = null;

    private static LocationManager locationManager = null;
    private static final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public static boolean isLocationServiceEnabled(Context context) {
        return LocationManagerCompat.isLocationEnabled((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * Requests the permission, then asks to switch location on, each only once until the answers
     * are reset; with both, the enabled providers report to locationCallback on the main looper.
     */
    public static void prepareLocationUpdates(Activity activity, LocationCallback locationCallback) {
        AppSettings appSettings = MainActivity.userData.getAppSettings();

        if (Boolean.FALSE.equals(appSettings.userConfirmedUsingGPS())) {
            return;
        }

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (!appSettings.isUserAskedForGPS()) {
                appSettings.setUserAskedForGPS(true);
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_PERMISSION);
            }
            return;
        }

        if (!isLocationServiceEnabled(activity)) {
            if (!appSettings.isUserIsAskedToSwitchGPSOn()) {
                appSettings.setUserIsAskedToSwitchGPSOn(true);
                SimpleHelper.showDialog(activity, activity.getString(R.string.switch_location_on),
                        activity.getString(R.string.switch_location_on_question), null,
                        activity.getString(R.string.yes), activity.getString(R.string.no),
                        (dialogInterface, i) -> {
                            if (i == DialogInterface.BUTTON_POSITIVE) {
                                activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), REQUEST_SWITCH_ON);
                            } else {
                                appSettings.setUserConfirmedUsingGPS(false);
                            }
                        }, null);
            }
            return;
        }

        appSettings.setUserConfirmedUsingGPS(true);
        stopLocationUpdates(activity, locationCallback);

        LocationListener listener = location -> {
            lastLocation = location;
            locationCallback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        };
        listeners.put(locationCallback, listener);
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            locationManager.requestLocationUpdates(provider, 0, 0, listener, Looper.getMainLooper());
        }
    }

    /**
     * Ends the updates of that callback; activity may be null.
     */
    public static void stopLocationUpdates(Activity activity, LocationCallback locationCallback) {
        LocationListener listener = listeners.remove(locationCallback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
    }

    /**
     * Sets each location's distance from lastLocation and sorts the list in place, nearest first;
     * locations without a position go last. Without lastLocation the list stays as it is and
     * success is false.
     */
    public static void sortLocations(List<ForecastLocation> locations, LoadDataInterface loadDataInterface) {
        if (lastLocation == null) {
            loadDataInterface.onResult(false, locations);
            return;
        }
        for (ForecastLocation location : locations) {
            if (location.getLocation() != null) {
                location.setDistance(lastLocation.distanceTo(location.getLocation()));
            }
        }
        Collections.sort(locations, (a, b) -> a.getLocation() == null || b.getLocation() == null
                ? Boolean.compare(a.getLocation() == null, b.getLocation() == null)
                : Float.compare(a.getDistance(), b.getDistance()));
        loadDataInterface.onResult(true, locations);
    }
}

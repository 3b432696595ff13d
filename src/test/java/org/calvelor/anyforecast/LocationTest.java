/*
 * Checks LocationTools through the running app. A denied permission is stored as a refusal and is
 * not requested again. With location switched off, the dialog's yes button opens the system
 * location settings, and coming back with location still off stores a refusal. A simulated GPS fix
 * moves the radar map's marker and sets lastLocation. A fix after the sort button is pressed
 * orders the catalogue by distance.
 */
package org.calvelor.anyforecast;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.LocationCallback;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.tools.LocationTools;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LocationTest extends AppTest {

    @Test
    public void aRefusedPermissionIsNotAskedForAgain() {
        MainActivity activity = startApp();
        // Starting the app asked for both permissions with 4096, LocationTools.REQUEST_PERMISSION,
        // since no answer was stored yet.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(4096, request.requestCode);

        // Denying both must store userConfirmedUsingGPS as FALSE, which makes
        // prepareLocationUpdates return at its first check.
        activity.onRequestPermissionsResult(4096, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(Boolean.FALSE, MainActivity.userData.getAppSettings().userConfirmedUsingGPS());

        // A later call must not ask again, so the same request object is still the last one; an
        // empty callback suffices since no updates follow.
        LocationTools.prepareLocationUpdates(activity, new LocationCallback() {
        });
        assertSame(request, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void switchedOffLocationAsksToSwitchItOn() {
        // With permissions granted but location off, prepareLocationUpdates passes the permission
        // step and shows the switch-on dialog.
        LocationManager locationManager = grantPermissions();
        shadowOf(locationManager).setLocationEnabled(false);
        MainActivity activity = startApp();

        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The yes button starts ACTION_LOCATION_SOURCE_SETTINGS for a result with 4098,
        // LocationTools.REQUEST_SWITCH_ON.
        idle(100);
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        assertEquals(4098, settings.requestCode);

        // Coming back with result code 0, RESULT_CANCELED, while location is still off must store
        // the refusal.
        shadowOf(activity).receiveResult(settings.intent, 0, new Intent());
        assertEquals(Boolean.FALSE, MainActivity.userData.getAppSettings().userConfirmedUsingGPS());
    }

    @Test
    public void aFixPlacesTheRadarMarker() {
        LocationManager locationManager = grantPermissions();
        MainActivity activity = startApp();

        // The listener was registered on the main looper, so idle(100) runs it; it sets
        // lastLocation and then calls the app's callback.
        shadowOf(locationManager).simulateLocation(fix(53.55, 10.0));
        idle(100);

        MapView map = activity.findViewById(R.id.ger_map);
        assertTrue(map.getOverlays().get(0) instanceof CopyrightOverlay);
        Marker marker = (Marker) map.getOverlays().get(1);
        assertEquals(53.55, marker.getPosition().getLatitude(), 1e-6);
        assertEquals(10.0, LocationTools.lastLocation.getLongitude(), 1e-6);
    }

    @Test
    public void aFixSortsTheCatalogueByDistance() throws Exception {
        LocationManager locationManager = grantPermissions();
        // Stored settings with no locations open the page with the catalogue's search list.
        storeUserData("{\"appSettings\": {\"selectedPage\": 1}}");
        MainActivity activity = startApp();
        RecyclerView searchList = activity.findViewById(R.id.search_list);
        waitFor(() -> searchList.getAdapter() != null);

        // The sort is pressed before any fix; without lastLocation, sortLocations leaves the list
        // as it is and reports false, so the order checked below depends on the fix that follows.
        activity.findViewById(R.id.display_sort).performClick();
        shadowOf(locationManager).simulateLocation(fix(48.14, 11.58));
        waitFor(() -> visible(searchList) && searchList.getChildCount() > 1);

        // For a fix at 48.14 N, 11.58 E the nearest station must be Muenchen-Stadt; formatDistance
        // gives one decimal from 1 km up, e.g. 3200 m shows as 3.2 km.
        assertEquals("Muenchen-Stadt", ((TextView) searchList.getChildAt(0).findViewById(R.id.label)).getText().toString());
        assertEquals("3.2 km", ((TextView) searchList.getChildAt(0).findViewById(R.id.dist)).getText().toString());
        assertTrue(((TextView) searchList.getChildAt(1).findViewById(R.id.dist)).getText().toString().endsWith(" km"));
    }

    static LocationManager grantPermissions() {
        Application application = RuntimeEnvironment.getApplication();
        // Granted on the application, both checkSelfPermission calls pass; enabling location and
        // the GPS provider lets getProviders(true) return the provider the updates are requested
        // from.
        shadowOf(application).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locationManager = application.getSystemService(LocationManager.class);
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return locationManager;
    }

    static Location fix(double latitude, double longitude) {
        // The gps provider matches the one enabled in grantPermissions; latitude and longitude are
        // in degrees.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        return location;
    }
}

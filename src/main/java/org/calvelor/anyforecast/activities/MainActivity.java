/*
 * Shows a splash screen with a spinning indicator, sets up the osmdroid map cache and
 * configuration, and loads the shared user data. After a delay it swaps in the main layout and
 * shows the page stored in the app settings. Pages 0, 1 and 2 map to the radar, forecast list and
 * pollen list fragments, each created on first selection and shown through setFragment. Every
 * selection writes the page back to the settings, and location activity and permission results
 * either start location updates on the current page's fragment or clear the GPS confirmation.
 */
package org.calvelor.anyforecast.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.io.File;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.forecast.ForecastListFragment;
import org.calvelor.anyforecast.pollen.PollenListFragment;
import org.calvelor.anyforecast.pollen.UserData;
import org.calvelor.anyforecast.radar.RadarFragment;
import org.calvelor.anyforecast.tools.LocationTools;
import org.osmdroid.config.Configuration;
import org.osmdroid.config.IConfigurationProvider;

public class MainActivity extends BaseActivity {

    /**
     * Both are static and set in onCreate, so they hold the most recently created activity and its
     * user data; userData must be set before start runs, because start reads the selected page
     * from it.
     */
    public static MainActivity mThis;
    public static UserData userData;

    private ForecastListFragment forecastListFragment = null;
    private PollenListFragment pollenListFragment = null;
    private RadarFragment radarFragment = null;
    /**
     * Runs the delayed start on the main thread; it is a field so onDestroy can drop a start that
     * is still pending.
     */
    private final Handler startHandler = new Handler(Looper.getMainLooper());


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Replaces the activity_main layout that BaseActivity.onCreate just set; start sets
        // activity_main again once the splash is over.
        setContentView(R.layout.splashscreen);

        View vNewImage = findViewById(R.id.radar_image_loading_indicator);
        vNewImage.startAnimation(getLoadingAnimation());

        initMapCache();

        // Lifts every StrictMode thread restriction for the main thread, so disk or network calls
        // made there are not reported.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        final Context ctx = getApplicationContext();
        try {
            // Reads osmdroid settings from the default shared preferences; if loading throws, the
            // error is ignored and osmdroid keeps its defaults.
            Configuration.getInstance().load(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
        } catch (Exception ignored) {
        }

        mThis = this;
        Configuration.getInstance().setUserAgentValue("org.calvelor.anyforecast");

        userData = UserData.getInstance(this);

        // The loading animation lasts 1000 ms and repeats twice, so it plays three times, 3000 ms
        // in all, which matches this delay before the main layout appears.
        startHandler.postDelayed(this::start, 3000);
    }


    private void start() {

        setContentView(R.layout.activity_main);

        // This only marks the stored item in the bar, because no listener is attached yet. A
        // stored value outside 0 to 2 leaves the bar's default item selected.
        switch (userData.getAppSettings().getSelectedPage()) {
            case 0:
                BottomNavigationView navBar = findViewById(R.id.navigation_bar);
                navBar.setSelectedItemId(R.id.bottom_navigation_radar);
                break;
            case 1:
                navBar = findViewById(R.id.navigation_bar);
                navBar.setSelectedItemId(R.id.bottom_navigation_report);
                break;
            case 2:
                navBar = findViewById(R.id.navigation_bar);
                navBar.setSelectedItemId(R.id.bottom_navigation_pollen);
                break;
        }

        MainActivity activity = this;
        BottomNavigationView navBar = findViewById(R.id.navigation_bar);
        // Tapping the page that is already stored returns true without replacing the fragment. Any
        // other page goes through selectPage, and returning true keeps the tapped item shown as
        // selected.
        navBar.setOnNavigationItemSelectedListener(
                item -> {

                    // Perform action based on navigation clicked
                    switch (item.getItemId()) {
                        case R.id.bottom_navigation_report:
                            if (userData.getAppSettings().getSelectedPage() != 1)
                                activity.selectPage(1);
                            else
                                return true;
                            break;

                        case R.id.bottom_navigation_radar:
                            if (userData.getAppSettings().getSelectedPage() != 0)
                                activity.selectPage(0);
                            else
                                return true;
                            break;

                        case R.id.bottom_navigation_pollen:
                            if (userData.getAppSettings().getSelectedPage() != 2)
                                activity.selectPage(2);
                            else
                                return true;
                            break;
                    }
                    return true;
                });

        // The page has to be shown here, because the item selection above ran before the listener
        // existed and so loaded no fragment.
        selectPage(userData.getAppSettings().getSelectedPage());
    }


    private void selectPage(int page) {

        // The page is stored before the switch, so an unknown number is still saved even though no
        // fragment changes.
        userData.getAppSettings().setSelectedPage(page);

        switch (page) {
            case 0:
                if (radarFragment == null)
                    radarFragment = RadarFragment.newInstance();
                // The same fragment instance is reused on every later visit to this page, and each
                // switch is added to the back stack.
                setFragment(radarFragment, true);
                break;
            case 1:
                if (forecastListFragment == null)
                    forecastListFragment = ForecastListFragment.newInstance();
                setFragment(forecastListFragment, true);
                break;
            case 2:
                if (pollenListFragment == null)
                    pollenListFragment = PollenListFragment.newInstance();
                setFragment(pollenListFragment, true);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        // userData is saved before the activity is torn down, and a start still pending from the
        // splash screen is dropped.
        userData.saveData();
        startHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case SelectLocationActivity.REQUEST_ID_SELECT_LOCATION:

                // nothing to do

                break;

            // Returning from the request to turn on location services checks the setting again. If
            // it is on, updates start with the radar (page 0) or forecast (page 1) fragment's
            // callback, while the pollen page starts none. If it is still off, the GPS
            // confirmation is cleared.
            case LocationTools.REQUEST_SWITCH_ON:

                if (LocationTools.isLocationServiceEnabled(this)) {
                    switch (userData.getAppSettings().getSelectedPage()) {
                        case 0:
                            LocationTools.prepareLocationUpdates(this, radarFragment.locationCallback);
                            break;
                        case 1:
                            LocationTools.prepareLocationUpdates(this, forecastListFragment.locationCallback);
                            break;
                    }
                } else {
                    userData.getAppSettings().setUserConfirmedUsingGPS(false);
                }

                break;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        switch (requestCode) {
            case LocationTools.REQUEST_PERMISSION: {

                // Both requested permissions must be granted. Fewer than two results, such as the
                // empty array from a cancelled request, also count as a refusal.
                if (grantResults.length < 2 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    userData.getAppSettings().setUserConfirmedUsingGPS(false);
                }
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * Creates {@link RotateAnimation} object to be played
     * on the radar image indicating that it is being loaded.
     **/
    private Animation getLoadingAnimation() {

        // Turns a full 360 degrees about the view's centre, which is half of its own width and
        // height.
        RotateAnimation vAnim = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f
        );
        vAnim.setDuration(1000);
        vAnim.setInterpolator(new LinearInterpolator());
        vAnim.setRepeatCount(2);

        return vAnim;
    }


    public void initMapCache() {

        IConfigurationProvider osmConf = org.osmdroid.config.Configuration.getInstance();

        // Keep the map tiles in the app's internal cache directory
        File basePath = new File(getCacheDir().getAbsolutePath(), "osmdroid");
        osmConf.setOsmdroidBasePath(basePath);
        // The tile path is built from the base path that was just set, giving
        // cacheDir/osmdroid/tile.
        File tileCache = new File(osmConf.getOsmdroidBasePath().getAbsolutePath(), "tile");
        osmConf.setOsmdroidTileCache(tileCache);
    }
}

package org.calvelor.anyforecast.activities;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.forecast.ForecastListFragment;
import org.calvelor.anyforecast.pollen.PollenListFragment;
import org.calvelor.anyforecast.radar.RadarFragment;

/**
 * The code implemented here runs in all activities and helps to reduce
 * coding duplication.
 **/
public class BaseActivity extends AppCompatActivity {

    Fragment currentFragment = null;
    Fragment lastFragment = null;
    boolean endApp = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }


    /**
     * A null fragment is ignored and leaves currentFragment, lastFragment and the navigation bar
     * unchanged.
     */
    public void setFragment(@Nullable Fragment fragment, boolean addToBackStack) {

        if (fragment == null)
            return;

        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.main_view, fragment);

            if (addToBackStack) {
                ft.addToBackStack(null);
            }

            // A commit that throws leaves the state below unchanged.
            ft.commit();

            // Only one previous fragment is remembered, and it must be saved before
            // currentFragment is overwritten; back from a child restores this one.
            lastFragment = currentFragment;
            currentFragment = fragment;
            // The navigation bar is visible only while a root fragment is shown.
            showNavbar(isRootFragment(fragment));
        } catch (Exception ignored) {
        }
    }


    public void showNavbar(boolean showIt) {
        BottomNavigationView navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setVisibility(showIt ? View.VISIBLE : View.GONE);
    }


    public boolean isRootFragment(Fragment fragment) {
         /*
          * The root fragments must be shown at the bottom navigation bar.
          * All other fragments can be viewed as children. This is important,
          * because it determines the navigation behavior.
          */
        return (fragment instanceof PollenListFragment)
                || (fragment instanceof RadarFragment)
                || (fragment instanceof ForecastListFragment);
    }

    @Override
    public void onBackPressed() {

        // Back on a root fragment needs two presses within 1500 ms to finish; the first only arms
        // endApp and shows a hint.
        if (isRootFragment(currentFragment)) {
            // Back pressed from a main view: stage one - just show a hint.
            if (!endApp) {
                endApp = true;
                Toast.makeText(this, getString(R.string.closing_app), Toast.LENGTH_SHORT).show();

                // Disarms after 1500 ms, so a later single press shows the hint again instead of
                // closing.
                new Handler(Looper.getMainLooper()).postDelayed(() -> endApp = false, 1500);
            }
            // Back pressed from a main view: stage two - finish the app.
            else {
                finish();
            }
        }
        // Back pressed from a child (non main view) fragment.
        else {
            try {
                // Only one level is restored here, so lastFragment keeps pointing at the fragment
                // just restored.
                currentFragment = lastFragment;
                showNavbar(isRootFragment(currentFragment));
                super.onBackPressed();
            } catch (Exception ignored) {
            }
        }
    }
}

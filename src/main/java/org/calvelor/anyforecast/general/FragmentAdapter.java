/*
 * Supplies a ViewPager2 with three pages: radar at position 0, forecast list at 1 and pollen list
 * at 2. Each createFragment call builds a new fragment and keeps the latest one of that kind in
 * its field.
 */
package org.calvelor.anyforecast.general;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import org.calvelor.anyforecast.forecast.ForecastListFragment;
import org.calvelor.anyforecast.pollen.PollenListFragment;
import org.calvelor.anyforecast.radar.RadarFragment;

/** fragment state adapter to pass the fragments for the fragment view*/
public class FragmentAdapter extends FragmentStateAdapter
{
    ForecastListFragment forecastListFragment;
    PollenListFragment pollenListFragment;
    RadarFragment radarFragment;

    public FragmentAdapter(@NonNull FragmentActivity fragmentActivity)
    {
        super(fragmentActivity);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position)
    {
        switch (position)
        {
            case 1:
                forecastListFragment = ForecastListFragment.newInstance();
                return forecastListFragment;
            case 2:
                pollenListFragment = PollenListFragment.newInstance();
                return pollenListFragment;
            // Position 0, and any position other than 1 or 2, gives the radar page.
            default:
                radarFragment = RadarFragment.newInstance();
                return radarFragment;
        }
    }

    @Override
    public int getItemCount()
    {
        // Must match the positions handled in createFragment: three pages mean positions 0 to 2.
        return 3;
    }
}

/*
 * Supplies a ViewPager2 with one report page per forecast location and caches each created
 * fragment by location id. Edge flags tell each page whether a previous or next move applies. The
 * shared NextItem callback lets a page ask the host pager to move. resumeFragment calls onResume
 * again on a cached page after such a move.
 */
package org.calvelor.anyforecast.forecast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportFragmentAdapter extends FragmentStateAdapter {
    public interface NextItem {
        void onNextItem();
        void onPreviousItem();
    }

    List<ForecastLocation> locations;

    /**
     * Keyed by location id, so a location keeps its first fragment, including the edge flags it
     * got then, even if its position changes later.
     */
    Map<String, Fragment> created = new HashMap<>();

    NextItem nextItem;

    public ReportFragmentAdapter(@NonNull FragmentActivity fragmentActivity, List<ForecastLocation> locations, NextItem nextItem) {
        super(fragmentActivity);
        this.locations = locations;
        this.nextItem = nextItem;
    }


    @NonNull
    @Override
    public Fragment createFragment(int position) {
        boolean showLeft = true;
        boolean showRight = true;


        // For example, with 3 locations position 0 gets only the right move, 2 only the left, and
        // 1 both; a single location gets neither.
        if(locations.size() == 1) {
            showLeft = false;
            showRight = false;
        } else if(position == 0) {
            showLeft = false;
        } else if(position == locations.size() - 1) {
            showRight = false;
        }

        Fragment fragment;

        if(!created.containsKey(locations.get(position).id)) {
            created.put(locations.get(position).getId(), ForecastReportFragment.newInstance(locations.get(position), showLeft, showRight, nextItem));
            fragment = created.get(locations.get(position).getId());
        } else {
            fragment = created.get(locations.get(position).getId());
        }


        return fragment;
    }


    /**
     * try to restart a created fragment
     * @param position
     */
    public void resumeFragment(int position) {
        // Only fragments already in the cache are resumed; a position that was never built is
        // ignored.
        if(created.containsKey(locations.get(position).id)) {
            created.get(locations.get(position).id).onResume();
        }
    }


    @Override
    public int getItemCount() {
        // Reads the size of the list passed in the constructor, so later changes to that list
        // change the count.
        return locations.size();
    }
}

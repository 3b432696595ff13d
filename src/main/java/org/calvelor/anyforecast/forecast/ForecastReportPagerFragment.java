package org.calvelor.anyforecast.forecast;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;

/**
 * fragment to show forecast location descriptions
 */
public class ForecastReportPagerFragment extends Fragment {
    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public ForecastReportPagerFragment() {
        // Required empty public constructor
    }


    /**
     * The id is matched against each location's id in prepareUI to pick the starting page.
     */
    public static ForecastReportPagerFragment newInstance(String selectedId) {
        ForecastReportPagerFragment fragment = new ForecastReportPagerFragment();
        fragment.setSelectedId(selectedId);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    View view;
    ReportFragmentAdapter adapter;
    ViewPager2 fragmentPager;
    String selectedId;
    int selectedIndex;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.forecast_report_fragment_pager, null);



        return view;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        prepareUI();
    }


    @Override
    public void onResume() {
        super.onResume();
    }



    /**
     * show the report fragments
     */
    private void prepareUI() {
        fragmentPager = view.findViewById(R.id.report_pager);

        // register listeners for next and previous item
        adapter = new ReportFragmentAdapter(getActivity(), MainActivity.userData.getForecastUserLocations(), fragmentNavigator);
        fragmentPager.setAdapter(adapter);

        // get selected location
        ForecastLocation tmpForecastLocation = selectedId == null ? MainActivity.userData.getForecastUserLocations().get(0) : null;
        int index = 0;
        for(ForecastLocation forecastLocation : MainActivity.userData.getForecastUserLocations()) {
            if(forecastLocation.id.equals(selectedId)) {
                selectedIndex = index;
                break;
            }
            index++;
        }
        if (index < 0) {
            return;
        }

        // Without a matching id the field keeps 0, and the first location is shown.
        // setCurrentItem is posted to the main looper so it runs after this setup returns, once
        // the adapter set above is attached to the pager.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(() -> fragmentPager.setCurrentItem(selectedIndex));
    }

    // interface to implement switching between items from the list
    ReportFragmentAdapter.NextItem fragmentNavigator = new ReportFragmentAdapter.NextItem() {
        // The report fragment hides its arrows on the first and last page, so these moves are
        // meant to stay within the list. After each move, the adapter runs onResume again on its
        // cached fragment for the new page.
        @Override
        public void onNextItem() {
            // switch to next item
            fragmentPager.setCurrentItem(fragmentPager.getCurrentItem() + 1);
            adapter.resumeFragment(fragmentPager.getCurrentItem()); // load and prepare restart of the fragment
        }

        @Override
        public void onPreviousItem() {
            // switch to previous item
            fragmentPager.setCurrentItem(fragmentPager.getCurrentItem() - 1);
            adapter.resumeFragment(fragmentPager.getCurrentItem()); // load and prepare restart of the fragment
        }
    };
}

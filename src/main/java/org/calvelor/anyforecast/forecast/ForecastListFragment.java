/*
 * Shows the user's saved forecast locations in a list, with a searchable catalogue of all
 * locations above it. Each resume creates a ForecastDataManager and starts a download. When it
 * finishes, downloadTaskInterface rebuilds the list adapter, then loads the catalogue, then loads
 * the forecast data, and only then clears the loading indicators. Adding, deleting and selecting
 * locations come in through the adapter callbacks, which change and save the location list in
 * MainActivity.userData. Sorting goes through LocationTools and needs LocationTools.lastLocation;
 * when none is stored, a one-shot location request is started first.
 */
package org.calvelor.anyforecast.forecast;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.BaseActivity;
import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.forecast.search.SearchAdapter;
import org.calvelor.anyforecast.general.DownloadTaskInterface;
import org.calvelor.anyforecast.tools.LocationTools;
import org.calvelor.anyforecast.tools.SimpleHelper;

/**
 * fragment to show the forecast locations
 */
public class ForecastListFragment extends Fragment implements ForecastListAdapter.AdapterAction, SearchView.OnQueryTextListener {


    public ForecastListFragment() {
        // Required empty public constructor
    }


    /**
     * Takes no arguments: everything the fragment uses is read from MainActivity.userData or
     * created in onResume.
     */
    public static ForecastListFragment newInstance() {
        ForecastListFragment fragment = new ForecastListFragment();
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    View view;
    SearchView searchView;
    /**
     * The visibility of searchList doubles as the open or closed state of the search panel:
     * VISIBLE means open, GONE means closed.
     */
    RecyclerView searchList, locationList;
    ForecastListAdapter forecastListAdapter;
    /**
     * Null until the first onResume, so the swipe refresh listener set in onViewCreated depends on
     * onResume having run before any swipe.
     */
    ForecastDataManager forecastDataManager;
    SearchAdapter searchAdapter;
    ProgressBar progressBar;
    SwipeRefreshLayout swipeRefreshLayout;


    // callback for location updates of the single request
    public LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            // stop location updates
            LocationTools.stopLocationUpdates(getActivity(), locationCallback);
            // Updates are stopped before sorting, so one result ends the request started in
            // handleLocationSorting.
            sortList();
        }
    };


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params come from the container; the child
        // views are looked up once here and kept in fields.
        view = inflater.inflate(R.layout.list_locations_forecast, null);
        searchView = view.findViewById(R.id.foreacast_location_search);
        searchList =  view.findViewById(R.id.search_list);
        locationList =  view.findViewById(R.id.location_list);
        progressBar =  view.findViewById(R.id.progress_bar);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        return view;
    }



    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setHasOptionsMenu(true);

        // prepare swipeRefreshLayout
        swipeRefreshLayout.setOnRefreshListener(() -> forecastDataManager.updateData(getContext(),MainActivity.userData.getForecastUserLocations()));

        // make view clickable & allow to open the search
        searchView.setOnClickListener(v -> searchView.onActionViewExpanded());

        // start location sorting
        view.findViewById(R.id.display_sort).setOnClickListener(v -> handleLocationSorting());
    }


    /**
     * begins the location sorting
     */
    private void handleLocationSorting() {
        // The sort button toggles: while the search list is open it only closes it, otherwise it
        // sorts and the sort opens the list.
        if(isSearchListShown()) {
            showSearchList(false);
        } else {
            // With no stored location, the GPS flags in the app settings are reset to their
            // unasked state before the request is prepared, and the sort then runs from
            // locationCallback when a result arrives.
            if(LocationTools.lastLocation == null) {
                // need to request location (again)
                MainActivity.userData.getAppSettings().setUserAskedForGPS(false);
                MainActivity.userData.getAppSettings().setUserConfirmedUsingGPS(null);
                MainActivity.userData.getAppSettings().setUserIsAskedToSwitchGPSOn(false);
                LocationTools.prepareLocationUpdates(getActivity(), locationCallback);
            } else {
                // just start sorting
                sortList();
            }
        }
    }


    /**
     * sort the list
     */
    private void sortList() {
        // Works on catalogueAdapterList, the list the search adapter was built from. On success
        // the adapter is told its data changed and the list is opened on the UI thread; a failed
        // sort leaves the screen unchanged.
        LocationTools.sortLocations(catalogueAdapterList, (success, data) -> {
            if(success) {
                if(searchAdapter != null) {
                    searchAdapter.notifyDataSetChanged();
                }
                if(getActivity() != null) {
                    // The activity check covers the fragment being detached by the time the
                    // callback fires.
                    getActivity().runOnUiThread(() -> showSearchList(true));
                }
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {

        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    public void onResume() {
        super.onResume();

        SimpleHelper.hideKeyboard(getActivity());

        locationList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);

        // Each resume makes a fresh manager bound to downloadTaskInterface, and the progress bar
        // stays visible until that interface reports done or failed.
        forecastDataManager = ForecastDataManager.newInstance(downloadTaskInterface);
        forecastDataManager.updateData(getContext(),MainActivity.userData.getForecastUserLocations());
    }


    /**
     * Chains three steps: rebuild the location list, load the catalogue, then load forecast data.
     * The indicators are cleared only after loadData reports back, whether or not it succeeded.
     */
    DownloadTaskInterface downloadTaskInterface = new DownloadTaskInterface() {
        @Override
        public void done(List<String> finishedTasks) {
            refreshData();

            loadCatalogue((success1, data1) -> {
                // load forecast locations
                loadData((success2, data2) -> {
                    if(getActivity() != null) {
                        getActivity().runOnUiThread(() -> {
                            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                        });
                    }
                });
            });
        }

        @Override
        public void onProgress(int progress, int total) {
        }

        @Override
        public void failed() {
            // On failure the catalogue and data loads are skipped and only the loading indicators
            // are reset.
            view.findViewById(R.id.location_list).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    };


    /**
     * initialize the forecast adapter
     */
    final void refreshData() {
        // A new adapter and layout manager are built over the current user location list each
        // time, so callers use this after any change to that list.
        forecastListAdapter = ForecastListAdapter.newInstance(MainActivity.userData.getForecastUserLocations(), this);
        locationList.setAdapter(forecastListAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        locationList.setLayoutManager(layoutManager);
    }


    /**
     * Null until a catalogue load succeeds with a size that differs from the user list; both the
     * search adapter and sortList use this list.
     */
    List<ForecastLocation> catalogueAdapterList = null;

    /**
     * load all possible forecast locations
     */
    final void loadCatalogue(LoadDataInterface loadDataInterface) {
        // The query listener is detached while the catalogue loads, so typing cannot filter an
        // adapter that is being replaced. It is attached again after the new search adapter is
        // set, when the catalogue is kept, or after a failed load.
        searchView.setOnQueryTextListener(null);

        forecastDataManager.loadCatalog(getContext(), (success, data) -> {
            if(success) {
                Map<String, ForecastLocation> catalogueData = (Map<String, ForecastLocation>) data;
                // The catalogue is installed again only when there is no user list or its size
                // differs. For example, 3 saved locations against 40 catalogue entries rebuild it,
                // while 40 against 40 keep the current search adapter.
                if(MainActivity.userData.getForecastUserLocations() == null || MainActivity.userData.getForecastUserLocations().size() != catalogueData.size()) {

                    // initialize catalog data in user data object
                    MainActivity.userData.setCatalogData(catalogueData);
                    // A copy of the map values, so sorting reorders this list and not the map.
                    catalogueAdapterList = new ArrayList<> (MainActivity.userData.getCatalogData().values());

                    LocationTools.sortLocations(catalogueAdapterList, (success1, data1) -> {
                        // The search adapter is built inside the sort callback whatever the
                        // outcome, so a successful sort gives it ordered entries from the start.
                        searchAdapter = SearchAdapter.newInstance(catalogueAdapterList, this);

                        if(getActivity() != null) {
                            getActivity().runOnUiThread(() -> {
                                searchList.setLayoutManager(new LinearLayoutManager(getContext()));
                                searchList.setAdapter(searchAdapter);
                                searchView.setOnQueryTextListener(this);
                            });
                        }
                    });
                } else {
                    searchView.setOnQueryTextListener(this);
                }
            } else {
                searchView.setOnQueryTextListener(this);
            }
            // Runs on every outcome and passes data as null, so callers rely only on the success
            // flag.
            loadDataInterface.onResult(success, null);
        });
    }


    /**
     * load location data
     */
    final void loadData(LoadDataInterface loadDataInterface) {
        forecastDataManager.loadData(getContext(), (success, data) -> {
            if(success) {
                Map<String, ForecastData> locationData = (Map<String, ForecastData>) data;
                // A null or empty map leaves the previous forecast data in userData, but success
                // is still passed on as received.
                if(locationData != null && locationData.size() > 0) {

                    // initialize forecast data in user data object
                    MainActivity.userData.setForecastData(locationData);
                }
            }
            loadDataInterface.onResult(success, null);
        });
    }


    @Override
    public void onDeleteItem(ForecastLocation forecastLocation) {
        // Whichever button is pressed, the list is rebuilt; only the positive button removes the
        // location and saves.
        SimpleHelper.showDialog(getContext(),
                getString(R.string.delete),
                getString(R.string.delete_locations),
                null,
                getString(R.string.yes),
                getString(R.string.no),
                (dialogInterface, i) -> {
                    if(i == DialogInterface.BUTTON_POSITIVE) {
                        // user choose to delete the selected locations
                        MainActivity.userData.getForecastUserLocations().remove(forecastLocation);
                        MainActivity.userData.saveData();
                    }
                    refreshData();
                },
                null);
    }

    @Override
    public void onAddItem(ForecastLocation forecastLocation) {
        // Clearing the query resets the filter and closes the search list. The direct onResume
        // call then downloads data again for the longer list.
        onQueryTextChange("");
        MainActivity.userData.getForecastUserLocations().add(forecastLocation);
        forecastListAdapter.notifyDataSetChanged();
        MainActivity.userData.saveData();
        onResume();
    }

    @Override
    public void onSelectItem(ForecastLocation forecastLocation) {
        ((BaseActivity) getActivity()).setFragment(ForecastReportPagerFragment.newInstance(forecastLocation.getId()), true);
    }


    @Override
    public void onMarkedItem(List<ForecastLocation> forecastLocations) {
        // The delete button shows only while at least one location is marked. Its listener is
        // removed when none are, so an empty selection cannot trigger a delete.
        view.findViewById(R.id.delete).setVisibility(forecastLocations.size() > 0 ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.delete).setOnClickListener((forecastLocations.size() > 0) ? v -> {

            // remove marked locations
            for(ForecastLocation forecastLocation : forecastLocations) {
                MainActivity.userData.getForecastUserLocations().remove(forecastLocation);
            }
            MainActivity.userData.saveData();
            // The list is rebuilt after all removals are saved.
            refreshData();
        } : null);

    }


    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets SearchView perform its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        try {
            // searchAdapter is null before the first catalogue install, and the catch absorbs the
            // resulting exception, so typing early has no effect.
            searchAdapter.getFilter().filter(newText);
            // Any non-empty text opens the search list, and clearing the text closes it.
            showSearchList(newText.length() != 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }



    /**
     * check whether the search list is visible
     * @return true if the search list is visible
     */
    public boolean isSearchListShown() {
        return searchList.getVisibility() == View.VISIBLE;
    }



    /**
     * set visible/gone state of the search list
     * @param visible
     */
    public void showSearchList(boolean visible) {
        if(visible) {
            // Animations run only when the state actually changes, so repeated calls with the same
            // value do nothing. When hiding, the fade is started before the list is set to GONE.
            if(searchList.getVisibility() == View.GONE) {
                searchList.setVisibility(View.VISIBLE);
                searchList.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_down));
            }
        } else {
            if(searchList.getVisibility() == View.VISIBLE) {
                searchList.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.fade_up));
                searchList.setVisibility(View.GONE);
            }
        }
    }
}

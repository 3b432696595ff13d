/*
 * Hosts the list of saved pollen locations. The downloaded pollen data is refreshed whenever the
 * fragment resumes or the user pulls to refresh, and the list is rebuilt when the download reports
 * success or failure. It is the adapter's AdapterAction: a tapped row opens a
 * PollenReportFragment, and check changes toggle a delete button whose confirmation removes the
 * checked rows. The rows come from the shared MainActivity.userData list, which is edited in place
 * and saved after deletion.
 */
package org.calvelor.anyforecast.pollen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.List;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.BaseActivity;
import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.activities.SelectLocationActivity;
import org.calvelor.anyforecast.general.DownloadTaskInterface;
import org.calvelor.anyforecast.tools.SimpleHelper;

public class PollenListFragment extends Fragment implements PollenListAdapter.AdapterAction {
    
    RecyclerView locationList;
    ProgressBar progressBar;
    
    PollenDataManager pollenDataManager;
    PollenListAdapter pollenListAdapter;
    
    View view;
    
    PollenDatasetDay data = null;
    
    SwipeRefreshLayout swipeRefreshLayout;
    
    public static PollenListFragment newInstance(){
        return new PollenListFragment();
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated view is kept in the field because the download callbacks and the delete
        // button look up their views through it.
        view = inflater.inflate(R.layout.list_locations_radar, null);
        return view;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    
        locationList = view.findViewById(R.id.location_list);
        progressBar = view.findViewById(R.id.progress_bar);
    
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
    
        // Pull to refresh passes true to updateData where onResume passes false; either download
        // callback stops the spinner.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            pollenDataManager.updateData(getContext(), true);
        });
        
        view.findViewById(R.id.add).setOnClickListener(v -> {
            // The request code identifies the result coming back from SelectLocationActivity.
            startActivityForResult(new Intent(getContext(), SelectLocationActivity.class), SelectLocationActivity.REQUEST_ID_SELECT_LOCATION);
        });
    
    }
    
    /**
     * Download callbacks. Both paths hide the progress bar, rebuild the list and stop the
     * refresh spinner.
     */
    DownloadTaskInterface downloadTaskInterface = new DownloadTaskInterface() {
        @Override
        public void done(List<String> messages) {
            view.findViewById(R.id.status_message).setVisibility(View.GONE);
            view.findViewById(R.id.location_list).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            // updateView runs after the visibility changes, so an empty location list shows
            // status_message again even though this path just hid it.
            updateView();
            swipeRefreshLayout.setRefreshing(false);
        }
    
        @Override
        public void onProgress(int progress, int maxProgress) {
        
        }
        
        @Override
        public void failed() {
            // The failure text stays in status_message while updateView still lists the saved
            // locations.
            view.findViewById(R.id.status_message).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.status_message)).setText(R.string.download_failed);
            view.findViewById(R.id.location_list).setVisibility(View.VISIBLE);
            view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
            updateView();
            swipeRefreshLayout.setRefreshing(false);
        }
    
    };
    
    @Override
    public void onResume() {
        super.onResume();
        view.findViewById(R.id.status_message).setVisibility(View.GONE);
        locationList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        // A new manager is built on every resume and bound to this fragment's callbacks; the swipe
        // listener uses whichever manager was built last.
        pollenDataManager = PollenDataManager.newInstance(downloadTaskInterface);
        pollenDataManager.updateData(getContext(), false);
    }
    
    private void updateView() {
        data = PollenDataManager.loadTodaysData(getContext());
        // With locations present, a new adapter and layout manager replace the old ones, so every
        // row rebinds with its checkbox cleared; with none, the previous adapter stays and only
        // the status message is shown.
        if (MainActivity.userData.getPollenLocationData().size() > 0) {
            pollenListAdapter = PollenListAdapter.newInstance(MainActivity.userData.getPollenLocationData(), this);
            locationList.setAdapter(pollenListAdapter);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            locationList.setLayoutManager(llm);
        } else {
            view.findViewById(R.id.status_message).setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onDeleteItem(UserLocation location) {
        // The location argument is not read, because deletion acts on whichever rows are checked.
        // After either answer updateView rebuilds the list, which also clears all remaining
        // checks.
        SimpleHelper.showDialog(this.getContext(), getString(R.string.delete), getString(R.string.delete_locations), null, getString(R.string.yes), getString(R.string.no), (dialog, which) -> {
            if (which == DialogInterface.BUTTON_POSITIVE){
                deleteSelected();
                MainActivity.userData.saveData();
            }
            updateView();
        }, null);
    }
    
    @Override
    public void onSelectItem(UserLocation location) {
        ((BaseActivity) getActivity()).setFragment(PollenReportFragment.newInstance(location), true);
    }
    
    @Override
    public void onCheckedChange(boolean checked) {
        // The flag passed in is ignored and the adapter's checkboxes are rescanned, so the button
        // stays visible while at least one row is still checked.
        showDeleteButton(pollenListAdapter.anyChecked());
    }
    
    void showDeleteButton(boolean show){
        // INVISIBLE rather than GONE keeps the button's space in the layout. The click listener is
        // attached again on every call, replacing the previous one, and calls onDeleteItem with
        // null.
        view.findViewById(R.id.delete).setVisibility(show ? View.VISIBLE: View.INVISIBLE);
        view.findViewById(R.id.delete).setOnClickListener(l -> onDeleteItem(null));
    }
    
    /**
     * Only rows currently attached as children of the RecyclerView are inspected. Each checked one
     * is removed from the shared list by its adapter position, and then a new adapter and layout
     * manager replace the old ones, dropping the old holders and their tracked checkboxes.
     */
    void deleteSelected(){
        if (MainActivity.userData.getPollenLocationData().size() > 0){
            // Walks from the last child to the first, so removing a child's adapter position does
            // not shift rows not yet visited.
            for (int i = locationList.getChildCount() - 1; i != -1; i--){
                CheckBox checkBox = locationList.getChildAt(i).findViewById(R.id.location_checkbox);
                if (checkBox.isChecked()){
                    // remove(int) removes by index, so the adapter position must still match the
                    // list index at the time of removal.
                    MainActivity.userData.getPollenLocationData().remove(locationList.getChildAdapterPosition(locationList.getChildAt(i)));
                }
            }
            PollenListAdapter pollenListAdapter2 = PollenListAdapter.newInstance(MainActivity.userData.getPollenLocationData(), this);
            locationList.setAdapter(pollenListAdapter2);
            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            locationList.setLayoutManager(llm);
        }
        showDeleteButton(false);
    }
    
}

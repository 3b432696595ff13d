/*
 * Shows ForecastLocation names in a RecyclerView list; a click selects a row and a long click
 * marks it by revealing a checked checkbox. Each holder remembers the location it was last bound
 * to, and the adapter keeps every holder it creates so markedLocations can read the checkbox
 * states. Any checkbox change reports the full marked list through AdapterAction.onMarkedItem, and
 * a click reports the row's location through onSelectItem.
 */
package org.calvelor.anyforecast.forecast;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.calvelor.anyforecast.R;

public class ForecastListAdapter extends RecyclerView.Adapter {

    public interface AdapterAction {

        void onSelectItem(ForecastLocation stationInfo);
        void onAddItem(ForecastLocation stationInfo);
        void onMarkedItem(List<ForecastLocation> items);
        void onDeleteItem(ForecastLocation stationInfo);
    }

    List<ForecastLocation> locations;
    AdapterAction adapterAction;

    public static ForecastListAdapter newInstance(List<ForecastLocation> stationInfos, AdapterAction adapterAction) {

        ForecastListAdapter newForecastListAdapter = new ForecastListAdapter();
        newForecastListAdapter.setLocations(stationInfos);
        newForecastListAdapter.setAdapterAction(adapterAction);

        return newForecastListAdapter;
    }

    /**
     * Every holder ever created, never removed; null until the first onCreateViewHolder.
     */
    List<ForecastListViewHolder> views;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if(views == null) {
            views = new ArrayList<>();
        }

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_locations_item,
                parent, false);

        ForecastListViewHolder forecastListViewHolder = new ForecastListViewHolder(view, this.adapterAction);
        views.add(forecastListViewHolder);

        return forecastListViewHolder;
    }

    /**
     * The result follows holder creation order, not list position, and holds each checked holder's
     * current location; called before any holder exists it throws on the null list.
     */
    public List<ForecastLocation> markedLocations() {

        List<ForecastLocation> markedLocations = new ArrayList<>();

        for(ForecastListViewHolder forecastListViewHolder: views) {

            if( ((CheckBox)(forecastListViewHolder.getView().findViewById(R.id.location_checkbox))).isChecked() ) {
                markedLocations.add(forecastListViewHolder.getLocation());
            }
        }

        return markedLocations;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        ForecastListViewHolder stationViewHolder = (ForecastListViewHolder)holder;

        stationViewHolder.getLocationName().setText(this.locations.get(position).getName());
        stationViewHolder.setLocation(this.locations.get(position));
        // A recycled holder starts unchecked, so a check never moves to another location.
        stationViewHolder.checkbox.setChecked(false);
    }

    @Override
    public int getItemCount() {
        // locations must be set before the list is shown, or this throws.
        return this.locations.size();
    }

    class ForecastListViewHolder extends RecyclerView.ViewHolder {

        View view;

        TextView locationName;
        CheckBox checkbox;
        AdapterAction adapterAction;

        float startSwipeX = 0.0f;

        boolean blockTouch = false;

        ForecastLocation location;

        /**
         * Unchecking also hides the box again, while showing it is left to the long-click handler;
         * either change reports the whole marked list.
         */
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = (buttonView, isChecked) -> {

            if(!isChecked) {

                checkbox.setChecked(false);
                checkbox.setVisibility(View.GONE);
            }
            adapterAction.onMarkedItem(markedLocations());
        };

        ForecastLocation deleteLocation = null;

        public View getView(){
            return this.view;
        }

        public void setLocationName(TextView locationName) {
            this.locationName = locationName;
        }

        public void setLocation(ForecastLocation location) {
            this.location = location;
        }

        public TextView getLocationName() {
            return locationName;
        }

        public ForecastLocation getLocation() {
            return location;
        }

        public ForecastListViewHolder(View view, ForecastListAdapter.AdapterAction adapterAction) {
            super(view);

            this.view = view;
            locationName = view.findViewById(R.id.location_name);

            checkbox = view.findViewById(R.id.location_checkbox);
            checkbox.setOnCheckedChangeListener(onCheckedChangeListener);

            view.findViewById(R.id.item).setOnClickListener(view1 -> {

                // Reads the location field at click time, so it follows the holder's latest
                // binding.
                adapterAction.onSelectItem(location);
            });

            view.findViewById(R.id.item).setOnLongClickListener(view1 -> {

                // Checking fires onCheckedChangeListener, so a long click also reports the marked
                // list.
                checkbox.setChecked(true);
                checkbox.setVisibility(View.VISIBLE);

                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            });

            // The click lambdas capture the constructor parameter, while the checkbox listener
            // reads this field, which is set before any user event can arrive.
            this.adapterAction = adapterAction;
        }
    }

    public List<ForecastLocation> getLocations() {
        return locations;
    }

    public void setLocations(List<ForecastLocation> locations) {
        this.locations = locations;
    }

    public void setAdapterAction(ForecastListAdapter.AdapterAction adapterAction) {
        this.adapterAction = adapterAction;
    }
}

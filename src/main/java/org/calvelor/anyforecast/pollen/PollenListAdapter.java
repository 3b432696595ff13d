/*
 * Shows the saved pollen locations as a list whose rows open with a tap and are marked for
 * deletion with a long press. Each row holder owns three listeners: a tap reports its location
 * through AdapterAction.onSelectItem, a long press checks and reveals its checkbox, and unchecking
 * hides it again, with both check changes reported through onCheckedChange. The adapter keeps
 * every holder it creates so anyChecked can scan their checkboxes. The location list is stored as
 * the given reference, so the caller's later changes to it appear on the next bind.
 */
package org.calvelor.anyforecast.pollen;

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

public class PollenListAdapter extends RecyclerView.Adapter {
    
    List<UserLocation>  locations;
    /**
     * Every holder made by onCreateViewHolder is appended and none is removed, so anyChecked also
     * sees holders that are off screen or waiting for reuse.
     */
    List<PollenListViewHolder> views = new ArrayList<>();
    AdapterAction adapterAction;
    
    public static PollenListAdapter newInstance(List<UserLocation> locations, AdapterAction adapterAction){
        PollenListAdapter adapter = new PollenListAdapter();
        adapter.setLocations(locations);
        adapter.setAdapterAction(adapterAction);
        return adapter;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_locations_item, parent, false);
        PollenListViewHolder holder = new PollenListViewHolder(view);
        views.add(holder);
        return holder;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((PollenListViewHolder)  holder).getLocationName().setText(locations.get(position).name);
        ((PollenListViewHolder)  holder).setLocation(locations.get(position));
        // A recycled holder starts unchecked, so a check never moves to another location.
        ((PollenListViewHolder)  holder).getCheckbox().setChecked(false);
    }
    
    @Override
    public int getItemCount() {
        return locations.size();
    }
    
    /**
     * Returns true at the first tracked holder with a checked box; with no holders yet the loop
     * does nothing and the result is false.
     */
    public boolean anyChecked() {
        for (PollenListViewHolder view: views){
            if (view.getCheckbox().isChecked()){
                return true;
            }
        }
        return false;
    }
    
    public List<UserLocation> getLocations() {
        return locations;
    }
    
    public void setLocations(List<UserLocation> locations) {
        this.locations = locations;
    }
    
    public void setAdapterAction(AdapterAction adapterAction) {
        this.adapterAction = adapterAction;
    }
    
    
    public interface AdapterAction {
        void onDeleteItem(UserLocation location);
        void onSelectItem(UserLocation location);
        void onCheckedChange(boolean checked);
    }
    
    
    class PollenListViewHolder extends RecyclerView.ViewHolder {
        View view;
        
        float firstPosition = 0;
    
        TextView locationName;
    
        UserLocation location;
        
        public CheckBox getCheckbox() {
            return checkbox;
        }
    
        CheckBox checkbox;
    
        View.OnLongClickListener onLongClickListener = new View.OnLongClickListener(){
    
            @Override
            public boolean onLongClick(View v) {
                // setChecked(true) also fires onCheckedChangeListener, which ignores the checked
                // state, so revealing the box and the true notification happen only here;
                // returning true consumes the long press.
                checkbox.setChecked(true);
                checkbox.setVisibility(View.VISIBLE);
                adapterAction.onCheckedChange(true);
                return true;
            }
        };
    
        
        CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only unchecking acts. It runs for a manual uncheck and also when
                // onBindViewHolder resets a checked recycled holder, hiding the box and telling
                // adapterAction so the delete button can be recomputed.
                if (! isChecked){
                    checkbox.setVisibility(View.GONE);
                    adapterAction.onCheckedChange(false);
                }
            }
        };
    
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // location is whatever onBindViewHolder last set, so a recycled holder reports the
                // row it currently shows.
                adapterAction.onSelectItem(location);
            }
        };
    
        
        public PollenListViewHolder(View itemView) {
            super(itemView);
            view = itemView;
            locationName = view.findViewById(R.id.location_name);
            checkbox = view.findViewById(R.id.location_checkbox);
            view.findViewById(R.id.location_data).setOnClickListener(onClickListener);
            firstPosition = view.getX();
    
            // The listener is attached once per holder, before its first bind, so an uncheck made
            // during binding already reaches adapterAction.
            checkbox.setOnCheckedChangeListener(onCheckedChangeListener);
            view.findViewById(R.id.location_data).setOnLongClickListener(onLongClickListener);
        }
        
        public TextView getLocationName() {
            return locationName;
        }
        
        public void setLocationName(TextView locationName) {
            this.locationName = locationName;
        }
        
        public UserLocation getLocation() {
            return location;
        }
        
        public void setLocation(UserLocation location) {
            this.location = location;
        }
    }
    
}

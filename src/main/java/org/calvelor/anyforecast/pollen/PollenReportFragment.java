/*
 * Shows one saved location's pollen report: its name, the matching region in the loaded dataset,
 * the dataset date, a color legend and one row per selected pollen type. Each row is colored with
 * a gradient from today's level to tomorrow's. newInstance stores the location in the arguments
 * that onCreate reads back, so the fragment has to be created through newInstance. onViewCreated
 * finds the views, paints the legend and calls updatePollenView, which loads the data, picks the
 * region and builds the nested adapter over PollenReportItem holders.
 */
package org.calvelor.anyforecast.pollen;

import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.calvelor.anyforecast.R;

public class PollenReportFragment extends Fragment implements View.OnClickListener {
    
    UserLocation userLocation;
    View view;
    RecyclerView pollenTypeList;
    
    TextView locationName;
    TextView locationDate;
    TextView locationRegion;
    
    public static PollenReportFragment newInstance(UserLocation userLocation) {
        PollenReportFragment prf = new PollenReportFragment();
        prf.setUserLocation(userLocation);
        // Kept in the arguments as well, so a fragment recreated by the system has it again.
        Bundle args = new Bundle();
        args.putSerializable("userLocation", userLocation);
        prf.setArguments(args);
        return prf;
    }
    
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is non-null only when newInstance has set it, and the location read here
        // overrides the one given to setUserLocation.
        userLocation = (UserLocation) getArguments().getSerializable("userLocation");
    }
    
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.location_pollen_report, null);
        return view;
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pollenTypeList = view.findViewById(R.id.pollen_stress);
        locationName = view.findViewById(R.id.location_name);
        locationDate = view.findViewById(R.id.location_date);
        locationRegion = view.findViewById(R.id.location_region);
        locationName.setText(userLocation.name);
    
        // The whole color array becomes a left-to-right gradient legend made of the same colors
        // that the row backgrounds pick from.
        int[] colors = getResources().getIntArray(R.array.pollen_stress_color_level);
            GradientDrawable cpGd = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    colors);
        view.findViewById(R.id.color_palette).setBackground(cpGd);
        updatePollenView();
    }
    
    @Override
    public void onClick(View v) {
    
    }
    
    
    public void setUserLocation(UserLocation userLocation) {
        this.userLocation = userLocation;
    }
    
    private void updatePollenView(){
        PollenDatasetDay data = PollenDataManager.loadTodaysData(getContext());
        // When loadTodaysData returns null, only the name and legend are filled, and the date,
        // region and rows stay as the layout has them.
        if (data == null){
            return;
        }
        List<PollenRegion> regionList = data.getData();
    
        locationDate.setText(new SimpleDateFormat("dd.MM.yyyy").format(data.getDate()));
        PollenRegion userPollenRegion = null;
        for (PollenRegion pollenRegion: regionList){
            // The user's region id may match either a part-region or a whole region, and the first
            // matching entry in list order wins.
            if (pollenRegion.partRegionId == userLocation.getRegionId()
                    || pollenRegion.regionId == userLocation.getRegionId()){
                userPollenRegion = pollenRegion;
                locationRegion.setText(pollenRegion.regionName);
                break;
            }
        }
        // With no matching region or no selected pollen list, no rows are built and the list stays
        // empty.
        if (userPollenRegion == null) return;
        if(userLocation.getSelectedPollen() == null){
            return;
        }
    
        final List<PollenProperties> properties = new ArrayList<>();
        final List<String> propertyNames = new ArrayList<>();
        // Names missing from the region's pollen map are skipped. Both lists are appended together
        // so that a name and its properties always share an index.
        for (String selectedPollen: userLocation.getSelectedPollen()){
            PollenProperties p = userPollenRegion.pollen.get(selectedPollen);
            if (p != null){
                properties.add(p);
                propertyNames.add(selectedPollen);
            }
        }
    
        pollenTypeList.setLayoutManager(new LinearLayoutManager(getContext()));
        pollenTypeList.setAdapter(new LocationReportListAdapter(propertyNames, properties));
    
    }
    
    /**
     * Turns each selected pollen type into a row whose background blends today's level color into
     * tomorrow's.
     */
    public class LocationReportListAdapter extends RecyclerView.Adapter {
        
        List<PollenProperties> properties;
        List<String> propertyNames;
        
        public LocationReportListAdapter(List<String> propertyNames, List<PollenProperties> properties) {
            this.properties = properties;
            this.propertyNames = propertyNames;
        }
        
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_pollen_report_item, parent, false);
            return new PollenReportItem(view);
        }
        
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            PollenProperties p = properties.get(position);
            ((PollenReportItem) holder).getPollenTypeName().setText(propertyNames.get(position));
            
            int[] colors = getResources().getIntArray(R.array.pollen_stress_color_level);
    
            // A slot left at 0 means that day gets no color.
            int[] rColors = new int[] {0, 0};
            
            if (p.getToday() >= 0) {
                // A level from 0 to 3 maps to an index from 0 to 6: 1.5 / 3 * 6 = 3 picks
                // colors[3], and a range level of 0.5 picks colors[1]. A level of 3 needs at least
                // seven colors in the array, and a negative level leaves the slot at 0.
                rColors[0] = colors[(int) (p.getToday() / 3f * 6)];
            }
            if (p.getTomorrow() >= 0) {
                rColors[1] = colors[(int) (p.getTomorrow() / 3f * 6)];
            }
            GradientDrawable cpGd = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[]{rColors[0], rColors[1]});
            
            // The gradient is used only when both days have a color. If either slot is 0,
            // including a color entry whose value is 0, the background is cleared so that a
            // recycled row does not keep its previous one.
            if (!(rColors[0] == 0 || rColors[1] == 0)) {
                ((PollenReportItem) holder).getPollenStressViewAll().setBackground(cpGd);
            } else {
                ((PollenReportItem) holder).getPollenStressViewAll().setBackground(null);
            }
        }
        
        @Override
        public int getItemCount() {
            return properties.size();
        }
    }
    
    /**
     * Holds one report row's views; onBindViewHolder sets only the name and the combined stress
     * view.
     */
    class PollenReportItem extends RecyclerView.ViewHolder {
        
        TextView pollenTypeName;
        
        View pollenStressViewToday;
        View pollenStressViewTomorrow;
        View pollenStressViewAll;
        
        public PollenReportItem(View itemView) {
            super(itemView);
            pollenTypeName = itemView.findViewById(R.id.pollen_type_name);
            pollenStressViewToday = itemView.findViewById(R.id.pollen_type_stress_today);
            pollenStressViewTomorrow = itemView.findViewById(R.id.pollen_type_stress_tomorrow);
            pollenStressViewAll = itemView.findViewById(R.id.pollen_type_stress_all);
        }
        
        public TextView getPollenTypeName() {
            return pollenTypeName;
        }
        
        public View getPollenStressViewToday() {
            return pollenStressViewToday;
        }
        
        public View getPollenStressViewTomorrow() {
            return pollenStressViewTomorrow;
        }
        
        public View getPollenStressViewAll() {
            return pollenStressViewAll;
        }
        
        public void setPollenStressViewAll(View pollenStressViewAll) {
            this.pollenStressViewAll = pollenStressViewAll;
        }
    }
    
}

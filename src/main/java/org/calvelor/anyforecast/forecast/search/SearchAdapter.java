/*
 * Shows forecast locations as a search list and narrows them with a text filter. The constructor
 * keeps the given list both as the shown list mData and as the full source mStringFilterList. The
 * filter from getFilter searches the source on a worker thread, publishes the matches into mData
 * and redraws the list. Each row holder shows a location's nice name and distance. When an action
 * was given, a tap on the row passes the location bound last to onAddItem.
 */
package org.calvelor.anyforecast.forecast.search;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.forecast.ForecastListAdapter;
import org.calvelor.anyforecast.forecast.ForecastLocation;
import org.calvelor.anyforecast.tools.SimpleHelper;

/**
 * adapter for custom list of {@link ForecastLocation} used as search list
 */
public class SearchAdapter extends RecyclerView.Adapter implements Filterable
{
    /**
     * Rows shown now; each published filter result replaces it, so it points either at the source
     * list or at a new list of matches.
     */
    List<ForecastLocation> mData;
    /**
     * Full source that every filter pass searches; it is the very list given to the constructor,
     * so later changes to that list show up in later passes.
     */
    List<ForecastLocation> mStringFilterList;
    /**
     * Created by the first getFilter call and reused afterward.
     */
    SearchAdapter.ValueFilter valueFilter;
    ForecastListAdapter.AdapterAction adapterAction;

    /** creates instance of the adapter
     * @param data list of forecast locations
     * @return returns the adapter*/
    public static SearchAdapter newInstance(List<ForecastLocation> data, ForecastListAdapter.AdapterAction adapterAction)
    {
        return new SearchAdapter(data, adapterAction);
    }

    /**
     * Constructor
     */
    public SearchAdapter(List<ForecastLocation> mData, ForecastListAdapter.AdapterAction adapterAction)
    {
        this.mData = mData;
        this.mStringFilterList = mData;
        this.adapterAction = adapterAction;
    }

    /**
     * The cast holds because every holder comes from onCreateViewHolder.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position)
    {
        ((ForecastListViewHolder)holder).setLocation((mData.get(position)));
    }

    @Override
    public int getItemCount()
    {
        // A null list gives no rows instead of throwing.
        return mData != null ? mData.size() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        // Passes the parent only for layout params and does not attach the view, since
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.forecast_search_item, parent, false);
        return new ForecastListViewHolder(view, adapterAction);
    }

    @Override
    public Filter getFilter()
    {
        if(valueFilter==null)
            valueFilter=new ValueFilter();

        return valueFilter;
    }

    @Override
    public long getItemId(int position)
    {
        // The position serves as id, so ids shift whenever the filter changes the rows.
        return position;
    }


    /**
     * a viewHolder for an item of the list
     */
    class ForecastListViewHolder extends RecyclerView.ViewHolder
    {
        View view;
        TextView label;
        TextView distance;
        ForecastLocation location;
        ForecastListAdapter.AdapterAction adapterAction;

        public ForecastListViewHolder(View view, ForecastListAdapter.AdapterAction adapterAction)
        {
            super(view);

            this.view = view;
            label =  view.findViewById(R.id.label);
            distance =  view.findViewById(R.id.dist);
            if(adapterAction!=null) {

                this.adapterAction = adapterAction;
                // The location field is read at tap time, so a recycled row reports what
                // setLocation bound last; before any bind it passes null.
                view.setOnClickListener(v -> {
                    adapterAction.onAddItem(location);
                });
            }
        }

        /**
         * Also stores the location for the click listener; the label shows getNiceName, while the
         * filter matches on getName.
         */
        public void setLocation(ForecastLocation location)
        {
            this.location = location;
            label.setText(location.getNiceName());

            // Distance text is only shown when getDistance() exceeds -1; otherwise it is cleared.
            if(location.getDistance()>-1)
                distance.setText(SimpleHelper.formatDistance(location.getDistance()));
            else
                distance.setText("");
        }

        public void setView(View view)
        {
            this.view = view;
        }
    }

    private class ValueFilter extends Filter
    {
        //Invoked in a worker thread to filter the data according to the constraint.
        @Override
        protected FilterResults performFiltering(CharSequence constraint)
        {
            FilterResults results=new FilterResults();
            if(constraint!=null && constraint.length()>0){
                List<ForecastLocation> filterList = new ArrayList<>();
                for(int i=0;i<mStringFilterList.size();i++){
                    // Case-insensitive substring match in the default locale: "ber" matches
                    // "Berlin" because "BERLIN" contains "BER".
                    if((mStringFilterList.get(i).getName().toUpperCase())
                            .contains(constraint.toString().toUpperCase())){
                        filterList.add(mStringFilterList.get(i));
                    }
                }
                results.count=filterList.size();
                results.values=filterList;
            }else{
                // A null or empty constraint publishes the source list itself rather than a copy.
                results.count=mStringFilterList.size();
                results.values=mStringFilterList;
            }
            return results;
        }

        //Invoked in the UI thread to publish the filtering results in the user interface.
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results)
        {
            // Both branches of performFiltering put a list of ForecastLocation here, so the cast
            // holds.
            mData=(List<ForecastLocation>) results.values;
            notifyDataSetChanged();
        }
    }

}

/*
 * Keeps the app's per-user data in one process-wide instance: pollen locations, forecast catalog
 * and data, forecast locations and app settings. getInstance creates the instance on first use and
 * loads it from the userData shared preferences, where the whole object is stored as one Gson JSON
 * string under "data". saveData writes it back, so callers edit the returned lists in place and
 * then call saveData.
 */
package org.calvelor.anyforecast.pollen;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.data.AppSettings;
import org.calvelor.anyforecast.forecast.ForecastData;
import org.calvelor.anyforecast.forecast.ForecastLocation;

public class UserData {
    
    /**
     * Being static and transient keeps this field out of the JSON that Gson writes and reads.
     */
    private static transient UserData instance;
    
    private List<UserLocation> pollenLocationData = new ArrayList<>();
    
    private Map<String, ForecastLocation> catalogData;
    private Map<String, ForecastData> forecastData;
    
    private List<ForecastLocation> forecastUserLocations = new ArrayList<>();
    private AppSettings appSettings;
    
    public static UserData getInstance(Context context){
        if (instance == null){
            // The new object is only a fallback, because loadData replaces instance when saved
            // JSON exists or when loading throws.
            instance = new UserData();
            instance.loadData(context);
        }
        return instance;
    }
    
    public List<UserLocation> getPollenLocationData() {
        return pollenLocationData;
    }
    
    public List<ForecastLocation> getForecastUserLocations() {
        // A null field is replaced with a new empty list and kept, so callers of this getter never
        // receive null.
        if (forecastUserLocations == null){
            forecastUserLocations = new ArrayList<>();
        }
        return forecastUserLocations;
    }
    
    public void setForecastUserLocations(List<ForecastLocation> forecastUserLocations) {
        this.forecastUserLocations = forecastUserLocations;
    }
    
    public Map<String, ForecastLocation> getCatalogData() {
        return catalogData;
    }
    
    public AppSettings getAppSettings() {
        // As with the forecast locations, missing settings are replaced by a default AppSettings
        // that is kept for later calls.
        if (appSettings == null){
            appSettings = new AppSettings();
        }
        return appSettings;
    }
    
    public void setCatalogData(Map<String, ForecastLocation> catalogData) {
        this.catalogData = catalogData;
    }
    
    public void saveData() {
        // MainActivity.mThis supplies the context, and whatever getInstance returns is serialized;
        // apply() commits in memory at once and writes to disk in the background.
        Context context = MainActivity.mThis;
        SharedPreferences preferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        Gson gson = new Gson();
        String json = gson.toJson(UserData.getInstance(MainActivity.mThis));
        editor.putString("data", json);
        editor.apply();
    }
    
    private void loadData(Context context) {
        try {
            SharedPreferences preferences = context.getSharedPreferences("userData", Context.MODE_PRIVATE);
            if (preferences.contains("data")){
                Gson gson = new Gson();
                String json = preferences.getString("data", "");
                // Gson builds a new object that replaces the one getInstance has just created.
                instance = gson.fromJson(json, UserData.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure while reading or parsing falls back to empty user data.
            instance = new UserData();
        }
    }
    
    public Map<String, ForecastData> getForecastData() {
        return forecastData;
    }
    
    public void setForecastData(Map<String, ForecastData> forecastData) {
        this.forecastData = forecastData;
    }
}

/*
 * Gson-mapped entry for one region or part-region of the pollen dataset, holding its ids, its
 * names and a map from pollen type name to PollenProperties. PollenReportFragment matches a
 * location against either id and reads the map directly.
 */
package org.calvelor.anyforecast.pollen;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

class PollenRegion {
    @SerializedName("region_id")
    int regionId;
    
    @SerializedName("partregion_id")
    int partRegionId;
    
    @SerializedName("region_name")
    String regionName;
    
    @SerializedName("partregion_name")
    String partRegionName;
    
    @SerializedName("Pollen")
    Map<String, PollenProperties> pollen;
    
    public int getRegionId() {
        return regionId;
    }
    
    public int getPartRegionId() {
        return partRegionId;
    }
    
    public String getRegionName() {
        return regionName;
    }
    
    public String getPartRegionName() {
        return partRegionName;
    }
}

package org.calvelor.anyforecast.pollen;

import java.io.Serializable;
import java.util.List;

/**
 * A pollen location of the user: its name, its pollen region (a part region's id, or a region's
 * id where the region has no parts) and the chosen pollen keys of the pollen data.
 */
public class UserLocation implements Serializable {

    String name;
    int regionId;
    List<String> selectedPollen;

    public void setName(String name) {
        this.name = name;
    }

    public int getRegionId() {
        return regionId;
    }

    public void setRegionId(int regionId) {
        this.regionId = regionId;
    }

    public List<String> getSelectedPollen() {
        return selectedPollen;
    }

    public void setSelectedPollen(List<String> selectedPollen) {
        this.selectedPollen = selectedPollen;
    }
}

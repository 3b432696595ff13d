/*
 * Keeps serializable app state: the report settings object, the index of the selected page and
 * three flags recording how far the GPS prompts have gone with the user.
 */
package org.calvelor.anyforecast.data;

import java.io.Serializable;

public class AppSettings implements Serializable {

    ForecastReportSettings forecastReportSettings = new ForecastReportSettings();
    int selectedPage = 0;
    boolean userAskedForGPS = false;
    /**
     * Boxed so it can stay null until setUserConfirmedUsingGPS is called, which lets callers tell
     * no answer yet apart from a yes or a no.
     */
    Boolean userConfirmedUsingGPS = null;
    boolean userIsAskedToSwitchGPSOn = false;

    public ForecastReportSettings getForecastReportSettings(){
        return forecastReportSettings;
    }

    public int getSelectedPage() {
        return selectedPage;
    }

    public void setSelectedPage(int selectedPage) {
        this.selectedPage = selectedPage;
    }

    public boolean isUserAskedForGPS(){
        return userAskedForGPS;
    }

    public Boolean userConfirmedUsingGPS(){
        return userConfirmedUsingGPS;
    }

    public boolean isUserIsAskedToSwitchGPSOn() {
        return userIsAskedToSwitchGPSOn;
    }

    public void setUserAskedForGPS(boolean userAskedForGPS) {
        this.userAskedForGPS = userAskedForGPS;
    }

    public void setUserConfirmedUsingGPS(Boolean userConfirmedUsingGPS) {
        this.userConfirmedUsingGPS = userConfirmedUsingGPS;
    }
    public void setUserIsAskedToSwitchGPSOn(boolean isAsked){
        userIsAskedToSwitchGPSOn = isAsked;
    }
}

/*
 * Shows the map fragment without a back stack entry; REQUEST_ID_SELECT_LOCATION identifies this
 * activity's result in MainActivity.
 */
package org.calvelor.anyforecast.activities;

import android.os.Bundle;

import org.calvelor.anyforecast.pollen.MapFragment;

public class SelectLocationActivity extends BaseActivity {

    public static final int REQUEST_ID_SELECT_LOCATION = 268;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setFragment(MapFragment.newInstance(), false);
    }
}

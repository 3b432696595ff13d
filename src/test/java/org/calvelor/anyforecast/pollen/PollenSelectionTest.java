/*
 * Walks SelectLocationActivity's dialogs as the pollen list's add button opens them. A state
 * button opens a region dialog with a NumberPicker, and OK there leads to a dialog of pollen
 * checkboxes tagged by name. OK on that dialog stores the location and finishes the activity. The
 * helpers press buttons on the latest dialog and search a view tree for a widget by type.
 */
package org.calvelor.anyforecast.pollen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import org.calvelor.anyforecast.AppTest;
import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.activities.SelectLocationActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PollenSelectionTest extends AppTest {

    @Test
    public void stateRegionAndTypesStoreALocation() {
        SelectLocationActivity activity = openSelection();

        activity.findViewById(R.id.button_map_nrw).performClick();
        // Picker value 1 in the button_map_nrw dialog ends up as region id 42.
        find(ShadowDialog.getLatestDialog(), NumberPicker.class).setValue(1);
        ok();
        Dialog types = ShadowDialog.getLatestDialog();
        ((CheckBox) types.getWindow().getDecorView().findViewWithTag("Birke")).setChecked(true);
        ((CheckBox) types.getWindow().getDecorView().findViewWithTag("Graeser")).setChecked(true);
        // The tags are the pollen names, stored in the order Birke, Graeser.
        ok();

        UserLocation stored = MainActivity.userData.getPollenLocationData().get(0);
        assertEquals(42, stored.getRegionId());
        assertEquals(Arrays.asList("Birke", "Graeser"), stored.getSelectedPollen());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backEndsTheFlowWithoutStoring() {
        SelectLocationActivity activity = openSelection();
        activity.findViewById(R.id.button_map_nrw).performClick();
        // OK on the region dialog, then the negative button on the types dialog, ends the whole
        // flow and stores nothing.
        ok();
        back();
        assertTrue(activity.isFinishing());
        assertTrue(MainActivity.userData.getPollenLocationData().isEmpty());

        // A second activity from the same intent checks the region dialog alone: its negative
        // button opens no new dialog, so it stays the latest.
        activity = Robolectric.buildActivity(SelectLocationActivity.class, activity.getIntent()).setup().get();
        activity.findViewById(R.id.button_map_nrw).performClick();
        Dialog region = ShadowDialog.getLatestDialog();
        back();
        assertSame(region, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aStateListsItsPartRegionsOrItself() {
        SelectLocationActivity activity = openSelection();
        activity.findViewById(R.id.button_map_rp).performClick();
        // button_map_rp lists its three part regions, Saarland among them, while button_map_ber
        // lists one combined region.
        assertArrayEquals(new String[]{"Rhein/Pfalz/Nahe und Mosel", "Mittelgebirgsbereich Rheinland-Pfalz", "Saarland"},
                find(ShadowDialog.getLatestDialog(), NumberPicker.class).getDisplayedValues());

        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
        ShadowDialog.getLatestDialog().dismiss();
        idle(100);
        activity.findViewById(R.id.button_map_ber).performClick();
        assertArrayEquals(new String[]{"Brandenburg und Berlin"},
                find(ShadowDialog.getLatestDialog(), NumberPicker.class).getDisplayedValues());
    }

    /** Opens the selection as the pollen list's add button does. */
    SelectLocationActivity openSelection() {
        storeUserData("{\"appSettings\": {\"selectedPage\": 2}}");
        MainActivity main = startApp();
        main.findViewById(R.id.add).performClick();
        // The add button starts SelectLocationActivity for a result; its intent is taken from the
        // shadow, so the activity starts with the extras the app gives it.
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(SelectLocationActivity.class, intent).setup().get();
    }

    static void ok() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    static void back() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
    }

    static <T extends View> T find(Dialog dialog, Class<T> type) {
        // The search starts at the window's decor view, so the dialog's whole content is covered.
        return find(dialog.getWindow().getDecorView(), type);
    }

    static <T extends View> T find(View view, Class<T> type) {
        // Depth-first pre-order: the view itself is tested first, then each child's subtree in
        // order; the first match wins, and null means no view of that type.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

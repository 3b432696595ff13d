/*
 * Lets the user tap a map region and then builds a new pollen location through a chain of dialogs.
 * The first dialog is a district picker, or a name prompt when the region has no districts; pollen
 * type check boxes follow. Each dialog's click listener fills newUserLocation, and its dismiss
 * listener opens the next step. Back finishes the activity, and every dismiss listener returns
 * early once the activity is finishing. The last dismiss adds the location to
 * MainActivity.userData, saves it and finishes the activity.
 */
package org.calvelor.anyforecast.pollen;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.tools.SimpleHelper;

public class MapFragment extends Fragment implements View.OnClickListener
{
    View view;

    /**
     * Parallel lists filled by onClick: district names and their id strings share each index, so
     * one picker value reads both.
     */
    List<String> selectedRegion;
    List<String> selectedRegionId;
    View selectTypeLayout;

    /**
     * Name field, created in dismissListenerRegion and read by dialogClickListenerName.
     */
    EditText et;
    /**
     * Location built up across the dialogs; it is created once in onViewCreated, so taps on
     * several region buttons all edit the same object.
     */
    UserLocation newUserLocation;
    /**
     * District picker; its value runs from 0 to size minus 1 and indexes both selectedRegion and
     * selectedRegionId.
     */
    NumberPicker np;

    DialogInterface.OnClickListener dialogClickListenerRegion = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // The chosen district's id replaces the region id set in onClick, and its
                    // display name becomes the location name.
                    int index = np.getValue();
                    newUserLocation.setRegionId(Integer.parseInt(selectedRegionId.get(index)));
                    newUserLocation.setName(selectedRegion.get(index));
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    // Finishing here makes the dismiss listener that follows see isFinishing and
                    // stop the chain.
                    getActivity().finish();
                    break;
            }
        }
    };

    DialogInterface.OnDismissListener dismissListenerRegion = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // Back in the previous dialog has finished the activity, so the flow ends here.
            if(getActivity().isFinishing()) return;
            // A new field is made for each showing; the name click listener reads whatever it
            // holds.
            et = new EditText(getContext());
            et.setHint(R.string.name);
            SimpleHelper.showDialog(getContext(), getString(R.string.name), getString(R.string.set_name), et,
                    getString(R.string.ok), getString(R.string.back), dialogClickListenerName, dismissListenerName);
        }
    };

    DialogInterface.OnClickListener dialogClickListenerName = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    // The name is taken exactly as typed, an empty string included.
                    newUserLocation.setName(et.getText().toString());
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    getActivity().finish();
                    break;
            }
        }
    };

    DialogInterface.OnDismissListener dismissListenerName = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            if(getActivity().isFinishing()) return;
            // Inflated without a parent; the pollen click listener walks only the direct children
            // of this root, so check boxes must sit directly under it to be read.
            selectTypeLayout = getActivity().getLayoutInflater().inflate(R.layout.select_pollen_type, null);
            SimpleHelper.showDialog(getContext(), getString(R.string.select), getString(R.string.select_pollen_type), selectTypeLayout,
                    getString(R.string.ok), getString(R.string.back), dialogClickListenerSelectPollen, dismissListenerSelectPollen);
        }
    };

    DialogInterface.OnClickListener dialogClickListenerSelectPollen = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    List<String> selectedTypes = new ArrayList<>();
                    // Only direct CheckBox children count, and each checked box adds its tag
                    // rather than its label, so the tags are what get stored.
                    for(int i=0; i < ((ViewGroup)selectTypeLayout).getChildCount(); i++)
                    {
                        View view = ((ViewGroup)selectTypeLayout).getChildAt(i);
                        if(view instanceof CheckBox)
                        {
                            CheckBox checkBox = (CheckBox) view;
                            if(checkBox.isChecked())
                            {
                                selectedTypes.add((String) checkBox.getTag());
                            }
                        }
                    }
                    // An empty list is stored when no box is checked.
                    newUserLocation.setSelectedPollen(selectedTypes);
                    break;

                case DialogInterface.BUTTON_NEGATIVE:
                    getActivity().finish();
                    break;
            }
        }
    };

    DialogInterface.OnDismissListener dismissListenerSelectPollen = new DialogInterface.OnDismissListener()
    {
        @Override
        public void onDismiss(DialogInterface dialog)
        {
            // Last step of the chain: adds the location to the user data, saves it and closes the
            // activity. Back has already finished the activity, and then nothing is added.
            if(getActivity().isFinishing()) return;
            MainActivity.userData.getPollenLocationData().add(newUserLocation);
            MainActivity.userData.saveData();
            getActivity().finish();
        }
    };

    /**
     * creates new instance of fragment
     * @return returns the new instance of the fragment
     */
    public static MapFragment newInstance()
    {
        return new MapFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.map_fragment, null);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        Spanned text = Html.fromHtml(getString(R.string.free_links_web));
        TextView linkView = view.findViewById(R.id.map_link);
        linkView.setText(text);

        // The string resource holds HTML, and LinkMovementMethod makes its links tappable.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());
        // All map buttons share this fragment as their listener; onClick tells them apart by their
        // tag.
        view.findViewById(R.id.button_map_nrw).setOnClickListener(this);
        view.findViewById(R.id.button_map_ns).setOnClickListener(this);
        view.findViewById(R.id.button_map_sh).setOnClickListener(this);
        view.findViewById(R.id.button_map_mv).setOnClickListener(this);
        view.findViewById(R.id.button_map_sa).setOnClickListener(this);
        view.findViewById(R.id.button_map_ber).setOnClickListener(this);
        view.findViewById(R.id.button_map_thur).setOnClickListener(this);
        view.findViewById(R.id.button_map_bay).setOnClickListener(this);
        view.findViewById(R.id.button_map_bw).setOnClickListener(this);
        view.findViewById(R.id.button_map_hh).setOnClickListener(this);
        view.findViewById(R.id.button_map_br).setOnClickListener(this);
        view.findViewById(R.id.button_map_hes).setOnClickListener(this);
        view.findViewById(R.id.button_map_rp).setOnClickListener(this);
        view.findViewById(R.id.button_map_sl).setOnClickListener(this);
        view.findViewById(R.id.button_map_s).setOnClickListener(this);
        // Created before any button tap can reach onClick, which writes into it.
        newUserLocation = new UserLocation();
    }

    @Override
    public void onClick(View v)
    {
        // cell id (short)
        String sid = (String)v.getTag();

        // The tag must be a decimal number string, or parseInt throws NumberFormatException. The
        // id is stored at once, so it stays when no district is picked.
        newUserLocation.setRegionId(Integer.parseInt(sid));

        // retrieve all Districts for the selected federal state
        String[] regions = getActivity().getResources().getStringArray(R.array.region_names);
        selectedRegion = new ArrayList<>();
        selectedRegionId = new ArrayList<>();
        for(String region : regions)
        {
            String[] tmp = region.split(",");
            // Each entry is "id,name", and an entry without a comma makes tmp[1] throw. An id
            // matches when it has the tag's length and the tag starts with the id minus its last
            // character. For tag "120", id "125" matches because "120" starts with "12", while
            // "1250" fails on length.
            if(tmp[0].length() == sid.length() && sid.startsWith(tmp[0].substring(0, tmp[0].length() - 1)))
            {
                selectedRegionId.add(tmp[0]);
                selectedRegion.add(tmp[1]);
            }
        }
        if(selectedRegion.size() > 0)
        {
            np = new NumberPicker(getContext());
            // With min 0 and max size minus 1, the picker shows one name per index.
            np.setDisplayedValues(selectedRegion.toArray(new String[selectedRegion.size()]));
            np.setMinValue(0);
            np.setMaxValue(selectedRegion.size() - 1);

            // Closing this dialog runs dismissListenerName, which skips the name prompt and goes
            // straight to the pollen types, so the name comes from the chosen district.
            SimpleHelper.showDialog(getContext(), getString(R.string.region), getString(R.string.select_region), np,
                    getString(R.string.ok), getString(R.string.back), dialogClickListenerRegion, dismissListenerName);
        }
        else
            dismissListenerRegion.onDismiss(null);
    }

}

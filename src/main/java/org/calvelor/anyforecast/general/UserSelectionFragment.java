/*
 * Shows a ViewPager of plugin pages that overlap and shrink with their distance from the first
 * position the transformer saw. It fades in a play button when the fragment resumes and when a
 * page is selected. onCreateView inflates the layout, and onViewCreated then finds the pager and
 * button and wires the transformer and page listener. startPlayAnimation needs playButton, which
 * only onViewCreated sets.
 */
package org.calvelor.anyforecast.general;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Arrays;
import java.util.List;

import org.calvelor.anyforecast.R;

/** fragment cover all functions which are executed after the excitation screen of the app */
public class UserSelectionFragment extends Fragment implements View.OnClickListener
{
    View view;

    ViewPager pager;

    Fragment displayedFragment;

    List<Integer> pluginLayouts = Arrays.asList(R.layout.plugin_pollen, R.layout.plugin_radar, R.layout.plugin_weather);

    ImageView playButton;

    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener()
    {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position)
        {
            startPlayAnimation();
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Reference position taken from the first transformer call and kept from then on; null means
     * no page has been transformed yet.
     */
    Float initialPos = null;
    /**
     * scales and elevates pages depending on their distance to the first seen position
     */
    ViewPager.PageTransformer pageTransformer =
        (View page, float position) ->
        {
            if(initialPos==null)
                initialPos = position;

            // Worked example: reference 0 and a page at 0.5 give distance 0.5, so zVal is 0.5,
            // elevation is 0.5 and scale is 0.4. At distance 1 and beyond the scale stays 0.
            final float normalizedPosition = Math.abs(position - initialPos);

            float zVal = Math.max(0f, 1f - normalizedPosition);

            page.setElevation(zVal);
            page.setScaleX(zVal*0.8f);
            page.setScaleY(zVal*0.8f);
        };




    /**
     * creates new instance of fragment
     * @return returns the new instance of the fragment
     */
    public static UserSelectionFragment newInstance()
    {
        return new UserSelectionFragment();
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
        view = inflater.inflate(R.layout.overview_layout2, null);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        pager = view.findViewById(R.id.select_plugin);

        pager.setPageTransformer(false, pageTransformer);
        pager.addOnPageChangeListener(onPageChangeListener);
        // Keeps up to ten pages on each side alive, so the overlapping neighbours stay laid out.
        pager.setOffscreenPageLimit(10);

        // Side padding together with the negative margin of -200 pixels pulls neighbouring pages
        // inward so they stay partly visible beside the centred page.
        pager.setPadding(48, 8, 48, 8);
        pager.setPageMargin(-200);

        playButton = view.findViewById(R.id.start_plugin);
    }

    @Override
    public void onClick(View v)
    {

    }

    @Override
    public void onResume()
    {
        super.onResume();
        startPlayAnimation();
    }

    private void startPlayAnimation()
    {
        // Fades from fully transparent to half opacity over 3000 ms; fill-after is not set, so the
        // button returns to its normal alpha when the fade ends.
        Animation animation = new AlphaAnimation(0f, 0.5f);
        animation.setDuration(3000);
        playButton.startAnimation(animation);
    }

    public Fragment getDisplayedFragment()
    {
        return displayedFragment;
    }
}

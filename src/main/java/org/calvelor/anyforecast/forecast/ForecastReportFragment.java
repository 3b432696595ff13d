/*
 * Shows one location's forecast: a header with place name, date, current temperature and current
 * weather, then two horizontally scrolled sections, a short-term chart with per-slot rows and a
 * daily chart with rows. newInstance stores the location id in the arguments, and onViewCreated
 * calls prepareUI. prepareUI looks up the ForecastData in MainActivity.userData by that id,
 * configures both LineCharts and fills each section's list with one inflated item per time slot.
 * onResume shows the left and right arrows and wires them to the NextItem callback for paging
 * between locations. The icon helpers map either a weather code or sun, rain and cloud values to
 * drawables, and MainActivity.userData must hold data for the id before the view is created.
 */
package org.calvelor.anyforecast.forecast;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.tools.SimpleHelper;
import org.calvelor.anyforecast.tools.SunRiseSetAlgo;

public class ForecastReportFragment extends Fragment {

    ForecastLocation location;
    /**
     * Root inflated in onCreateView; onResume reads it, so onResume depends on onCreateView having
     * run first, which the fragment lifecycle ensures.
     */
    View view;
    /**
     * Whether the previous and next location arrows are visible; both are read on each onResume,
     * so setters called before a resume take effect there.
     */
    boolean showLeft, showRight;
    boolean initialLoaded = false;
    /**
     * Callback the arrow taps page through; the click handlers in onResume call it without a null
     * check, so it must be set before an arrow is tapped.
     */
    ReportFragmentAdapter.NextItem nextItem;

    public ForecastReportFragment()
    {
    }

    public void setNextItem(ReportFragmentAdapter.NextItem nextItem)
    {
        this.nextItem = nextItem;
    }

    public void setShowLeft(boolean showLeft)
    {
        this.showLeft = showLeft;
    }

    public void setShowRight(boolean showRight)
    {
        this.showRight = showRight;
    }

    /**
     * The location's id is kept in the arguments, so a fragment that the framework recreates
     * still finds its data. The other fields are set directly on the instance and are not
     * restored.
     */
    public static ForecastReportFragment newInstance(ForecastLocation location, boolean showLeft, boolean showRight, ReportFragmentAdapter.NextItem nextItem)
    {
        ForecastReportFragment instance = new ForecastReportFragment();
        instance.setLocation(location);
        instance.setShowLeft(showLeft);
        instance.setShowRight(showRight);
        instance.setNextItem(nextItem);
        Bundle args = new Bundle();
        // getId() must match a key of the forecast data map that prepareUI looks up, or prepareUI
        // finds no data.
        args.putString("id", location.getId());
        instance.setArguments(args);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated without attaching it; the framework adds the returned root to the
        // container itself.
        this.view = inflater.inflate(R.layout.forecast_report_fragment, null);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((LineChart)view.findViewById(R.id.this_day).findViewById(R.id.chart)).setNoDataText("");
        ((LineChart)view.findViewById(R.id.these_days).findViewById(R.id.chart)).setNoDataText("");
        // Any exception while filling the UI is only printed; the screen then stays partly filled,
        // and if it stops during the first chart pass the progress indicators stay visible.
        try {
            prepareUI(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // INVISIBLE rather than GONE keeps the space of a hidden arrow in the layout.
        view.findViewById(R.id.location_left).setVisibility(showLeft ? View.VISIBLE : View.INVISIBLE);
        view.findViewById(R.id.location_right).setVisibility(!showRight ? View.INVISIBLE : View.VISIBLE);

        // The left listener is attached only when that arrow is shown; the right one is attached
        // regardless of showRight, but an INVISIBLE view receives no taps.
        if(showLeft) view.findViewById(R.id.location_left).setOnClickListener(v -> {
            nextItem.onPreviousItem();
        });
        view.findViewById(R.id.location_right).setOnClickListener(v -> {
            nextItem.onNextItem();
        });
    }

    public void setLocation(ForecastLocation location)
    {
        this.location = location;
    }

    private void prepareUI(View view)
    {
        // If the map has no entry for the argument id, data is null and the next line throws,
        // which onViewCreated catches.
        ForecastData data = MainActivity.userData.getForecastData().get(getArguments().getString("id"));

        ((TextView) view.findViewById(R.id.text_location)).setText(data.getLocation().getNiceName());

        TextView text = view.findViewById(R.id.datetime);
        SimpleDateFormat formatterDate = new SimpleDateFormat("dd.MM.yyyy");
        // Times are seconds since the epoch, so they are multiplied by 1000 for Date; the header
        // shows the day of the first time slot in the device time zone.
        text.setText(formatterDate.format(new Date(data.getTimes().get(0)*1000)));
        ((TextView)view.findViewById(R.id.this_day).findViewById(R.id.label)).setText(R.string.today);
        ((TextView)view.findViewById(R.id.these_days).findViewById(R.id.label)).setText(R.string.next_days);

        // One column width: the screen width divided by 6.5, so about six and a half columns are
        // visible at once; e.g. a 1040 px display gives 160 px per column.
        int groupWidth = (int) (getActivity().getWindowManager().getDefaultDisplay().getWidth() / 6.5);
        // 0 selects the short-term section and 1 the daily one; the value is bumped at the end of
        // each pass, so the order of the two charts in the list below decides which case each
        // gets.
        int listIndex = 0;

        for(LineChart chart : Arrays.asList(((LineChart)view.findViewById(R.id.this_day).findViewById(R.id.chart)),
                                            ((LineChart)view.findViewById(R.id.these_days).findViewById(R.id.chart))))
        {
            // The charts are display only, so with touch off a chart does not handle drags or taps
            // itself.
            chart.setTouchEnabled(false);

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("h.m");

            // Axis values are treated as seconds and converted to milliseconds before formatting.
            chart.getXAxis().setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    return simpleDateFormat.format(((long)value)*1000);
                }
            });

            new Description().setText("");
            chart.setDescription(new Description());
            // Grid lines, axis lines, axis labels, legend and description are all turned off, so
            // only the plotted data sets are drawn above the item rows.
            chart.getAxisLeft().setDrawGridLines(false);
            chart.getAxisRight().setDrawGridLines(false);
            chart.getXAxis().setDrawGridLines(false);
            chart.getAxisLeft().setTextColor(getContext().getResources().getColor(R.color.colorTemperature));
            chart.getAxisLeft().setDrawLabels(false);
            chart.getAxisRight().setDrawLabels(false);
            chart.getAxisRight().setTextColor(getContext().getResources().getColor(R.color.colorRain));
            chart.getXAxis().setDrawLabels(false);
            chart.getLegend().setEnabled(false);
            chart.getLegend().setEnabled(false);
            chart.getDescription().setEnabled(false);
            chart.getXAxis().setDrawAxisLine(false);
            chart.getAxisLeft().setDrawAxisLine(false);
            chart.getAxisRight().setDrawAxisLine(false);

            List<Long> times;
            List<Float> temp, temp_min, temp_max, rainChance, weather, sunHours, cloudCover, windDirection, windSpeed;

            LineData chartData;

            switch(listIndex)
            {
                case 0: // short-term timeframe

                    // update the day label to match the scrolled position of the chart
                    ((HorizontalScrollView) view.findViewById(R.id.chart_scroll)).setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                        // Worked example: with groupWidth 160 the chart is 2776 px wide; at 18:00
                        // dayOffset is 0.75, and scrollX 300 gives 300*3/2776 = 0.32, so posIndex
                        // is 1 and the label reads tomorrow. The later the current hour, the
                        // earlier in the scroll the label switches.
                        double dayOffset = Calendar.getInstance().get(Calendar.HOUR_OF_DAY) / 24.0;
                        double chartWidth = groupWidth * 17.35;
                        int posIndex = (int) (scrollX * 3 / chartWidth + dayOffset);
                        Log.e("posIndex", scrollX + " /  " + (int) chartWidth + " -> " + posIndex);
                        String label = getString(R.string.today);
                        // Index 0 and anything above 2 keep the today label.
                        switch(posIndex)
                        {
                            case 1:
                                label = getString(R.string.tomorrow);
                                break;
                            case 2:
                                label = getString(R.string.day_after_tomorrow);
                                break;
                            default:
                                break;
                        }
                        ((TextView) view.findViewById(R.id.this_day).findViewById(R.id.label)).setText(label);
                    });

                    // The leading spacer and the chart's extra 0.35 column use the same fraction,
                    // so the chart is 17 columns wider than the spacer: 17.35 * 160 = 2776 px for
                    // 160 px columns.
                    view.findViewById(R.id.this_day).findViewById(R.id.spacer_start).getLayoutParams().width = (int)(groupWidth  * 0.35);
                    chart.getLayoutParams().width = (int) (groupWidth  * 17.35);

                    // The chart series come from these two keys, and the code below binds data set
                    // 0 to the left axis and data set 1 to the right.
                    chartData = data.getChartData(getContext(), Arrays.asList("TTT", "R101"), 1*4, 3);

                    times = data.getTimes(4, 60*60, 0);
                    // Every list here is read by the same index i in the row loop, so they are all
                    // requested with the same 4 and 3 arguments.
                    temp = data.getData(4, 3, "TTT", ForecastData.EvalType.Average);
                    temp_min = null;
                    rainChance = data.getData(4, 3, "R101", ForecastData.EvalType.Maximum);
                    weather = data.getData(4, 3, "ww", ForecastData.EvalType.Maximum);
                    // Rain values fall back through three keys, and the first that yields any
                    // values is used; if all are empty, the row loop adds no rows for this
                    // section.
                    if(rainChance.size() == 0)
                    {
                        rainChance = data.getData(4, 3, "R602", ForecastData.EvalType.Maximum);
                    }
                    if(rainChance.size() == 0)
                    {
                        rainChance = data.getData(4, 3, "Rh02", ForecastData.EvalType.Maximum);
                    }
                    sunHours = data.getData(4, 3, "SunD1", ForecastData.EvalType.Average);
                    // sunHours may stay empty; the row loop then passes null and getWeatherIcon
                    // falls back to cloud cover.
                    if(sunHours.size() == 0)
                    {
                        sunHours = data.getData(4, 3, "RSunD", ForecastData.EvalType.Average);
                    }
                    cloudCover = data.getData(4, 3, "Neff", ForecastData.EvalType.Average);
                    windDirection = data.getData(4, 3, "DD", ForecastData.EvalType.Average);
                    windSpeed = data.getData(4, 3, "FF", ForecastData.EvalType.Maximum);
                    temp_max = null;
                    // A separate single-slot request supplies the current weather shown in the
                    // header.
                    List<Float> weatherNow = data.getData(1, 3, "ww", ForecastData.EvalType.Average);
                    try {
                        // -1 matches no case in setWeatherIcon, which then sets an empty layer
                        // stack. The text lookup below still reads get(0) and throws on an empty
                        // list, and the catch leaves the text unchanged.
                        float ww = weatherNow.size() > 0 ? weatherNow.get(0) : -1;

                        ImageView imageWeather = view.findViewById(R.id.image_weather);
                        setWeatherIcon(ww, imageWeather, data.getLocation().location, new Date(times.get(0)*1000));
                        ((TextView) view.findViewById(R.id.text_weather)).setText(getString(SimpleHelper.getResourceId(getContext(), "ww_" + weatherNow.get(0).intValue(), "string", getActivity().getPackageName())));
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    break;
                case 1: // timeframe: daily

                    view.findViewById(R.id.these_days).findViewById(R.id.spacer_start).getLayoutParams().width = (int)(groupWidth  * 0.35);
                    // Nine columns plus the spacer fraction, e.g. 9.35 * 160 = 1496 px.
                    chart.getLayoutParams().width = (int) (groupWidth * 9.35);

                    chartData = data.getChartData(getContext(), Arrays.asList("TTT", "R101"), 1*24, 10);

                    times = data.getTimes(24, 60*60*24, 60*60*12);
                    temp = null;
                    // Daily rows show a min/max pair, so temp stays null here and only temp_min
                    // and temp_max are read when listIndex is 1.
                    temp_min = data.getData(24, 10, "TTT", ForecastData.EvalType.Minimum);
                    temp_max = data.getData(24, 10, "TTT", ForecastData.EvalType.Maximum);
                    rainChance = data.getData(24, 10, "R101", ForecastData.EvalType.Maximum);
                    weather = data.getData(24, 10, "ww", ForecastData.EvalType.Maximum);
                    if(rainChance.size() == 0)
                    {
                        rainChance = data.getData(24, 10, "R602", ForecastData.EvalType.Maximum);
                    }
                    if(rainChance.size() == 0)
                    {
                        rainChance = data.getData(24, 10, "Rh02", ForecastData.EvalType.Maximum);
                    }
                    // Daily sunshine takes the maximum per slot, while the short-term section
                    // averages it.
                    sunHours = data.getData(24, 10, "SunD1", ForecastData.EvalType.Maximum);
                    if(sunHours.size() == 0)
                    {
                        sunHours = data.getData(24, 10, "RSunD", ForecastData.EvalType.Maximum);
                    }
                    cloudCover = data.getData(24, 10, "Neff", ForecastData.EvalType.Average);
                    windDirection = data.getData(24, 10, "DD", ForecastData.EvalType.Average);
                    windSpeed = data.getData(24, 10, "FF", ForecastData.EvalType.Maximum);
                    break;

                // Never reached with two charts; it only gives every variable a value so the code
                // after the switch compiles.
                default:
                    times = null;
                    chartData = null;
                    temp = null;
                    temp_min = null;
                    temp_max = null;
                    rainChance = null;
                    weather = null;
                    sunHours = null;
                    windDirection = null;
                    windSpeed = null;
                    cloudCover = null;
                    break;
            }


            // chartData must hold at least two data sets; the first is bound to the left axis and
            // the second to the right.
            chart.setData(chartData);
            chartData.getDataSets().get(0).setAxisDependency(chart.getAxisLeft().getAxisDependency());
            chartData.getDataSets().get(1).setAxisDependency(chart.getAxisRight().getAxisDependency());

            // Each axis is clamped to its own data set's range, so both lines span the full chart
            // height independently; temperatures from 4 to 12 fill it just as chances from 0 to 80
            // do.
            chart.getAxisLeft().setAxisMinimum(chartData.getDataSets().get(0).getYMin());
            chart.getAxisLeft().setAxisMaximum(chartData.getDataSets().get(0).getYMax());
            chart.getAxisRight().setAxisMinimum(chartData.getDataSets().get(1).getYMin());
            chart.getAxisRight().setAxisMaximum(chartData.getDataSets().get(1).getYMax());


            SimpleDateFormat formatter = null;

            // Only 0 and 1 occur, so formatter is always set before the rows use it.
            switch(listIndex)
            {
                case 0:
                    formatter = new SimpleDateFormat("HH:mm");
                    break;
                case 1:
                    formatter = new SimpleDateFormat("E", getResources().getConfiguration().locale);
                    break;
            }

            // The short-term rows show the device zone, like the date header above. The daily
            // times are noon in UTC, so their weekday is printed in UTC.
            if(listIndex == 1) formatter.setTimeZone(TimeZone.getTimeZone("UTC"));


            ((TextView) view.findViewById(R.id.text_temperature)).setText(String.format("%d°C", Math.round(data.getData().get("TTT").get(0) - 273.15f)));

            // Clearing the list first keeps rows from doubling if prepareUI runs again on the same
            // view.
            LinearLayout list = view.findViewById(listIndex == 0 ? R.id.this_day : R.id.these_days).findViewById(R.id.forecast_list);
            list.removeAllViews();

            // One LayoutParams object is shared by every item; its width is set to groupWidth each
            // time, so each row is one column wide.
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            // The row count follows rainChance; times, temp or temp_min and temp_max, weather,
            // cloudCover, windDirection and windSpeed must be at least as long, or get(i) throws.
            for(int i = 0; i < rainChance.size(); i++)
            {
                View item = getLayoutInflater().inflate(R.layout.data_chart_item, null);
                params.width = groupWidth;
                item.setLayoutParams(params);
                ((TextView) item.findViewById(R.id.time)).setText(formatter.format(new Date(times.get(i)*1000)));

                if(listIndex == 0)
                {
                    ((TextView) item.findViewById(R.id.temp)).setText(String.format("%d°C", Math.round(temp.get(i))));
                }

                if(listIndex == 1)
                {
                    ((TextView) item.findViewById(R.id.temp)).setText(String.format("%d/%d°C", Math.round(temp_min.get(i)), Math.round(temp_max.get(i))));
                }

                ((TextView) item.findViewById(R.id.rain)).setText(String.format("%d%%", Math.round(rainChance.get(i))));

                ImageView iconWeather = item.findViewById(R.id.icon_weather);
                // An empty sunHours list becomes null here rather than an index error.
                Float sunHour = sunHours.size() > 0 ? sunHours.get(i) : null;
                Float rain = rainChance.get(i);
                Float cloud = cloudCover.get(i);
                // times are seconds, so the Date is built from times.get(i) * 1000.
                iconWeather.setImageResource(getWeatherIcon(data, sunHour, rain, cloud, new Date(times.get(i)*1000)));

                Float ww = weather.get(i);

                ImageView weatherIcon = item.findViewById(R.id.icon_weather);
                // This draws into the same icon_weather view as the call above, so the image left
                // on screen is the one setWeatherIconSmall sets.
                setWeatherIconSmall(ww, weatherIcon, data.location.getLocation(), new Date(times.get(i)*1000));

                ImageView windIcon = item.findViewById(R.id.icon_wind_arrow);
                // The arrow is turned by the wind direction plus half a turn; e.g. 270 becomes 450
                // degrees, which draws the same as 90.
                windIcon.setRotation(windDirection.get(i) + 180);
                // windSpeedToColor returns a color resource id, resolved here and applied with
                // SRC_ATOP, so only the arrow's drawn pixels change color.
                windIcon.setColorFilter(getResources().getColor(SimpleHelper.windSpeedToColor(windSpeed.get(i))), PorterDuff.Mode.SRC_ATOP);

                list.addView(item);
            }


            // The chart lines grow in over 750 ms, and invalidate redraws with the new data and
            // axis limits.
            chart.animateY(750);
            chart.invalidate();

            // Both progress indicators are hidden after each pass, so if the first pass throws
            // before here both stay visible.
            view.findViewById(R.id.these_days_progress).setVisibility(View.GONE);
            view.findViewById(R.id.this_day_progress).setVisibility(View.GONE);

            listIndex++;
        }
    }

    /**
     * Builds a stack of drawables from the weather code ww and shows it as one LayerDrawable, with
     * the first id in the list at the bottom and each later one on top. ww is truncated to an int,
     * so 61.7 picks case 61.
     */
    private void setWeatherIcon(float ww, ImageView imageView, Location location, Date dateTime)
    {
        // Clear and partly cloudy codes pick sun or moon by whether the sun is up at dateTime. The
        // moon state comes from getMoonPhase: above 5 a moon is drawn and above 75 the full moon,
        // so 40 gives the partial moon.
        boolean hasSun = SunRiseSetAlgo.sunIsUp(location, dateTime);
        boolean hasMoon = false;
        boolean hasMoonFull = false;
        int moonLit = SimpleHelper.getMoonPhase();
        if(moonLit > 5) hasMoon = true;
        if(moonLit > 75) hasMoonFull = true;

        List<Integer> weatherIcon = null;

        switch((int)ww)
        {
            case 0:
                if (hasSun) {
                    weatherIcon = new ArrayList<>(Arrays.asList(R.drawable.ic_vector_sun));
                } else if (hasMoon) {
                    if (!hasMoonFull) {
                        weatherIcon = Arrays.asList(R.drawable.ic_vector_moon_part);
                    } else {
                        weatherIcon = Arrays.asList(R.drawable.ic_vector_moon_full);
                    }
                } else {
                    weatherIcon = Arrays.asList(R.drawable.ic_vector_stars);
                }
                break;
            case 1:
                // This case needs a mutable ArrayList because it adds the sun or moon layer
                // afterwards; a list from Arrays.asList has a fixed size and add would throw.
                weatherIcon = new ArrayList<>(Arrays.asList(R.drawable.ic_vector_cloud));
                if (hasSun) {
                    weatherIcon.add(R.drawable.ic_vector_cloudy_sun);
                } else if (hasMoon) {
                    weatherIcon.add(R.drawable.ic_vector_cloudy_moon);
                }

                break;
            case 3:
            case 2:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud
                );
                break;

            case 45:
            case 49:
                // fog
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_fog
                );
                break;
            case 51:
            case 53:
            case 55:
                // drizzle
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud,
                    R.drawable.ic_vector_drizzle
                );
                break;

            case 61:
            case 63:
            case 65:
                // rain
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud,
                    R.drawable.ic_vector_rain
                );
                break;

            case 66:
            case 67:
            case 56:
            case 57:
                // freezing rain
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud,
                    R.drawable.ic_vector_snow_rain
                );
                break;

            case 68:
            case 69:
            case 83:
            case 84:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud,
                    R.drawable.ic_vector_snow_rain
                );
                break;

            case 71:
            case 73:
            case 75:
                // snow
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud,
                    R.drawable.ic_vector_snow
                );
                break;

            case 85:
            case 86:
                // snow showers
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud,
                    R.drawable.ic_vector_snow
                );
                break;

            case 80:
            case 81:
            case 82:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud,
                    R.drawable.ic_vector_rain
                );
                break;

            // Code 95 stacks three layers: the cloud at the bottom, then thunder, then rain on
            // top.
            case 95:
                // thunderstorm
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud,
                    R.drawable.ic_vector_thunder,
                    R.drawable.ic_vector_rain
                );
                break;
            case 96:
            case 99:
                // thunderstorm with hail
                weatherIcon = new ArrayList<>();
                break;
            default:
                weatherIcon = new ArrayList<>();
        }

        List<VectorDrawable> weatherDrawables = new ArrayList<>();
        if(weatherIcon != null)
        {
            for(Integer it : weatherIcon)
            {
                // Each resource must be a VectorDrawable or the cast throws ClassCastException;
                // the drawables are loaded without a theme.
                weatherDrawables.add((VectorDrawable) getResources().getDrawable(it, null));
            }
        }

        Drawable []weatherArray = weatherDrawables.toArray(new Drawable[weatherDrawables.size()]);

        imageView.setImageDrawable(new LayerDrawable(weatherArray));
    }

    /**
     * Same code mapping as setWeatherIcon, but precipitation codes use a single small drawable
     * with no cloud underneath; 61 and 95 both give only the small rain icon, while codes 0 to 3
     * and fog use the same drawables as the large version.
     */
    private void setWeatherIconSmall(float ww, ImageView imageView, Location location, Date dateTime)
    {
        boolean hasSun = SunRiseSetAlgo.sunIsUp(location, dateTime);
        boolean hasMoon = false;
        boolean hasMoonFull = false;
        int moonLit = SimpleHelper.getMoonPhase();
        if(moonLit > 5) hasMoon = true;
        if(moonLit > 75) hasMoonFull = true;

        List<Integer> weatherIcon = null;

        switch((int)ww)
        {
            case 0:
                if (hasSun) {
                    weatherIcon = new ArrayList<>(Arrays.asList(R.drawable.ic_vector_sun));
                } else if (hasMoon) {
                    if (!hasMoonFull) {
                        weatherIcon = Arrays.asList(R.drawable.ic_vector_moon_part);
                    } else {
                        weatherIcon = Arrays.asList(R.drawable.ic_vector_moon_full);
                    }
                } else {
                    weatherIcon = Arrays.asList(R.drawable.ic_vector_stars);
                }
                break;
            case 1:
                weatherIcon = new ArrayList<>(Arrays.asList(R.drawable.ic_vector_cloud));
                if (hasSun) {
                    weatherIcon.add(R.drawable.ic_vector_cloudy_sun);
                } else if (hasMoon) {
                    weatherIcon.add(R.drawable.ic_vector_cloudy_moon);
                }

                break;
            case 2:
            case 3:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_cloud
                );
                break;

            case 45:
            case 49:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_fog
                );
                break;
            case 80:
            case 81:
            case 82:
            case 51:
            case 53:
            case 55:
            case 61:
            case 63:
            case 65:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_rain_small
                );
                break;

            case 56:
            case 57:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_snow_rain_small
                );
                break;

            case 66:
            case 67:
            case 68:
            case 69:
            case 83:
            case 84:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_snow_rain_small
                );
                break;

            case 71:
            case 73:
            case 75:
            case 85:
            case 86:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_snow_small
                );
                break;

            case 95:
                weatherIcon = Arrays.asList(
                    R.drawable.ic_vector_rain_small
                );
                break;
            case 96:
            case 99:
                weatherIcon = new ArrayList<>();
                break;
            default:
                weatherIcon = new ArrayList<>();
        }

        List<VectorDrawable> weatherDrawables = new ArrayList<>();
        if(weatherIcon != null)
        {
            for(Integer it : weatherIcon)
            {
                weatherDrawables.add((VectorDrawable) getResources().getDrawable(it, null));
            }
        }

        Drawable []weatherArray = weatherDrawables.toArray(new Drawable[weatherDrawables.size()]);

        imageView.setImageDrawable(new LayerDrawable(weatherArray));
    }



    /**
     * Picks one drawable from sun, rain and cloud values instead of a weather code. In daytime it
     * uses a sunshine percentage: sunHours / 36 when given, otherwise 100 minus cloudCover. With
     * no sunHours and cloudCover 50 that gives 50, above 35, so a cloudy-sunny icon, with rain
     * when rainChance is 50 or more.
     */
    private int getWeatherIcon(ForecastData forecastData, Float sunHours, Float rainChance, Float cloudCover, Date hourDateTime)
    {
        boolean hasSun = SunRiseSetAlgo.sunIsUp(forecastData.getLocation().location, hourDateTime);
        int moonLit = SimpleHelper.getMoonPhase();
        boolean hasMoon = moonLit > 5;
        // rainChance is unboxed here, so a null value throws; cloudCover is also unboxed whenever
        // sunHours is null or the sun is down.
        boolean hasRain = rainChance >= 50;
        float sunPercentage = 0;
        // Worked example: sunHours 2700 gives 75, which is above 60, so the sunny icon is returned
        // regardless of rain.
        if(sunHours != null) sunPercentage = sunHours / 36f;
        else sunPercentage = 100 - cloudCover;

        if(hasSun)
        {
            if(sunPercentage > 60f) return R.drawable.ic_sunny;
            if(sunPercentage > 35f) return hasRain ? R.drawable.ic_cloudy_sunny_rain : R.drawable.ic_cloudy_sunny;

            return hasRain ? R.drawable.ic_cloudy_rain : R.drawable.ic_cloudy;
        } else {
            // At night only cloud cover counts: above 25 the cloudy moon or cloudy icons,
            // otherwise moon or stars. cloudCover 30 with moon phase 40 and rainChance 60 gives
            // the cloudy moon with rain.
            if(cloudCover > 25f)
            {
                return hasMoon ? (hasRain ? R.drawable.ic_cloudy_moon_rain : R.drawable.ic_cloudy_moon) : (hasRain ? R.drawable.ic_cloudy_rain : R.drawable.ic_cloudy);
            } else {
                return hasMoon ? R.drawable.ic_moon : R.drawable.ic_stars;
            }
        }
    }

    /**
     * Text counterpart of getWeatherIcon with the same thresholds, returning a string resource id;
     * a daytime sunPercentage of 20 with rainChance 70 gives rainy.
     */
    private int getWeatherText(ForecastData forecastData, Float sunHours, Float rainChance, Float cloudCover, Date hourDateTime)
    {
        boolean hasSun = SunRiseSetAlgo.sunIsUp(forecastData.getLocation().location, hourDateTime);
        int moonLit = SimpleHelper.getMoonPhase();
        boolean hasMoon = moonLit > 5;
        boolean hasRain = rainChance >= 50;
        float sunPercentage = 0;
        if(sunHours != null) sunPercentage = sunHours / 36f;
        else sunPercentage = 100 - cloudCover;

        if(hasSun)
        {
            if(sunPercentage > 60f) return R.string.sunny;
            if(sunPercentage > 35f) return hasRain ? R.string.cloudy_sunny_rain : R.string.cloudy_sunny;

            return hasRain ? R.string.rainy : R.string.cloudy;
        } else {
            if(cloudCover > 25f)
            {
                // At night under clouds the moon does not change the text: both sides give rainy
                // or cloudy.
                return hasMoon ? (hasRain ? R.string.rainy : R.string.cloudy) : (hasRain ? R.string.rainy : R.string.cloudy);
            } else {
                return hasMoon ? R.string.moon : R.string.clear;
            }
        }
    }

}

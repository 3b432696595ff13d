/*
 * Holds one location's forecast as parameter series keyed by short names, read with the same
 * indices as a shared list of unix times in seconds. getTimes and getData walk that time list from
 * index 1 in steps of an aggregation width, and getData reduces each block of raw values to one
 * average, minimum or maximum. getChartData does the same averaging for TTT and R101 to build line
 * chart data sets. A raw value whose long part is 4294967295 or more counts as missing. setTimes
 * must be called, and the wanted key must be in the data map, before any of these three calls.
 */
package org.calvelor.anyforecast.forecast;

import android.content.Context;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvelor.anyforecast.R;

public class ForecastData {

    public enum EvalType {
        Average, Minimum, Maximum
    }

    ForecastLocation location;

    /**
     * ForecastDataManager.loadData sets it from the first line of a station file; it is 0 until
     * then.
     */
    long time = 0;
    /**
     * Lazily created by the no-argument getData(); getData(int, ...) overwrites missing entries
     * inside these lists in place.
     */
    Map<String, List<Float>> data;

    /**
     * ForecastDataManager sets the same list object on every station, so all stations share one
     * time axis; it is null until setTimes is called.
     */
    List<Long> times;           // unix-times


    public ForecastLocation getLocation() {
        return location;
    }

    public void setLocation(ForecastLocation location) {
        this.location = location;
    }

    public Map<String, List<Float>> getData() {
        // Creating the map on demand lets the loader put series without calling setData first.
        if (data == null) {
            data = new HashMap<>();
        }
        return data;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setData(Map<String, List<Float>> data) {
        this.data = data;
    }

    public List<Long> getTimes() {
        return times;
    }

    public void setTimes(List<Long> times) {
        this.times = times;
    }

    /**
     * returns the times from now on, taking every aggregationTime-th entry,
     * rounded down to a multiple of aggregationType and shifted by startOfDay
     *
     * @param aggregationTime step between the used time-entries
     * @param aggregationType unit the times are rounded down to
     * @param startOfDay offset added to each rounded time
     * @return list of times
     */
    public List<Long> getTimes(int aggregationTime, long aggregationType, long startOfDay) {

        // Floors now to the full hour in seconds: 1700003725000 ms becomes 1700003725 s, then
        // 472223 whole hours, then 1700002800.
        long time = System.currentTimeMillis() / 1000 / 3600 * 3600;      // unix-time of now

        List<Long> retValues = new ArrayList<>();

        // Starts at index 1 and jumps aggregationTime entries each step, so aggregationTime must
        // be above 0 or the loop never ends; with a step of 3 the visited indices are 1, 4, 7 and
        // so on.
        for (int idx = 1; idx < times.size(); idx += aggregationTime) {

            // Entries before the current hour are dropped, so a list holding only past times
            // yields an empty result.
            if (times.get(idx) >= time) {

                // Integer division floors the time to a multiple of aggregationType before
                // startOfDay is added; aggregationType 86400 and a time of 90000 give 86400 plus
                // startOfDay, and aggregationType 0 throws ArithmeticException.
                retValues.add(times.get(idx) / aggregationType * aggregationType + startOfDay);
            }
        }

        return retValues;
    }


    /**
     * Returns one value per block of aggregationTime raw entries for key, at most cycleSteps * 24
     * / aggregationTime of them; cycleSteps 2 and aggregationTime 3 allow 16 values. The block
     * labelled by times.get(idx) covers raw entries idx - 1 to idx + aggregationTime - 2.
     */
    public List<Float> getData(int aggregationTime, int cycleSteps, String key, EvalType evalType) {

        // now rounded to full hour
        long time = System.currentTimeMillis() / 1000 / 3600 * 3600;      // unix-time of now

        // get number of results we can get
        int maxValues = cycleSteps * 24 / aggregationTime;

        List<Float> retValues = new ArrayList<>();

        // This is the stored list, not a copy, so the gap filling below changes the series kept in
        // this object; a key missing from the map gives null and a NullPointerException in the
        // loop.
        List<Float> allData = data.get(key);
        // Shadows the field and holds only the valid values, in their original order, as the
        // source for gap filling.
        List<Float> data = new ArrayList<>();

        for (Float value : allData) {
            if (!(value.longValue() >= 4294967295L)) {
                data.add(value);
            }
        }

        // With no valid value at all there is nothing to fill gaps from, so an empty list is
        // returned.
        if (data.size() == 0) {
            return new ArrayList<>();
        }

        // Counts the valid values seen so far, so data.get(index) is the first valid value after
        // the current position.
        int index = 0;

        // replace missing values by the next valid value
        for( int idx = 0; idx < allData.size(); idx++ ) {

            // Example: raw values 5, missing, 7, missing give data 5, 7; the first gap takes
            // data.get(1) = 7, the second finds index 2 past the end and takes the last valid
            // value 7, leaving 5, 7, 7, 7.
            if (allData.get(idx).longValue() >= 4294967295L) {

                if (index < data.size()) {
                    allData.set(idx, data.get(index));
                } else {
                    allData.set(idx, data.get(data.size()-1));
                }
            }

            else {
                index++;
            }
        }

        // Stops at maxValues or the end of times; allData must reach index idx + aggregationTime -
        // 2 for every visited idx, or get throws IndexOutOfBoundsException.
        for (int idx = 1; idx < times.size() && retValues.size() < maxValues; idx += aggregationTime) {

            // With more than one cycle, blocks before the current hour are kept too; a single
            // cycle starts at the current hour.
            if (cycleSteps > 1 || times.get(idx) >= time) {

                // Float.MIN_VALUE is the smallest positive float, not a negative one, and is what
                // a block with no valid value yields.
                float result = Float.MIN_VALUE;
                float min = Float.MAX_VALUE;
                // Negated MAX_VALUE is the lowest float, so any real value replaces it;
                // Float.MIN_VALUE would not serve here because it is positive.
                float max = -Float.MAX_VALUE;
                float sum = 0.0f;
                float divisor = 0;

                for (int idx2 = 0; idx2 < aggregationTime; idx2++) {

                    if (allData.get(idx - 1 + idx2).longValue() < 4294967295L) {

                        float value = allData.get(idx - 1 + idx2);

                        divisor += 1;
                        switch (evalType) {

                            case Average:
                                sum += value;
                                break;

                            case Minimum:
                                if (value < min) {
                                    min = value;
                                }
                                break;

                            case Maximum:
                                if (value > max) {
                                    max = value;
                                }
                                break;
                        }
                    }
                }

                // A key not named in any case adds nothing, so the loop runs to the end of times
                // and the result is empty.
                switch (key) {

                    case "TTT":
                        switch (evalType) {

                            case Average:
                                if (divisor > 0) {
                                    // Subtracting 273.15 turns a kelvin value into degrees
                                    // Celsius; an average of 293.15 gives 20.
                                    result = sum / divisor - 273.15f;
                                }
                                retValues.add(result);
                                break;

                            case Minimum:
                                if (divisor > 0) {
                                    result = min - 273.15f;
                                }
                                retValues.add(result);
                                break;

                            case Maximum:
                                if (divisor > 0) {
                                    result = max - 273.15f;
                                }
                                retValues.add(result);
                                break;
                        }
                        break;

                    case "R101":
                    case "R602":
                        switch (evalType) {

                            case Average:
                                if (divisor > 0) {
                                    result = sum / divisor;
                                }
                                retValues.add(result);
                                break;

                            case Minimum:
                                if (divisor > 0) {
                                    result = min;
                                }
                                retValues.add(result);
                                break;

                            case Maximum:
                                if (divisor > 0) {
                                    result = max;
                                }
                                retValues.add(result);
                                break;
                        }
                        break;

                    case "RR1c":
                    case "ww":
                    case "Neff":
                    case "DD":
                    case "FF":
                    case "FX1":
                    case "SunD1":
                    case "Rh02":

                        switch (evalType) {

                            case Average:
                                if (divisor > 0) {
                                    result = sum / divisor;
                                }
                                retValues.add(result);
                                break;

                            case Minimum:
                                if (divisor > 0) {
                                    result = min;
                                }
                                retValues.add(result);
                                break;

                            case Maximum:
                                if (divisor > 0) {
                                    result = max;
                                }
                                retValues.add(result);
                                break;
                        }
                        break;

                    case "RSunD":

                        switch (evalType) {

                            case Average:
                                if (divisor > 0) {
                                    // Scales the block average by 36, so a block averaging 50
                                    // gives 1800.
                                    result = sum * 36 / divisor;

                                    retValues.add(result);
                                } else {
                                    retValues.add(Float.MIN_VALUE);
                                }
                                break;

                            case Minimum:
                                if (divisor > 0) {
                                    result = min * 36;
                                }
                                retValues.add(result);
                                break;

                            case Maximum:
                                if (divisor > 0) {
                                    result = max * 36;
                                }
                                retValues.add(result);
                                break;
                        }
                        break;
                }
            }
        }

        return retValues;
    }


    /**
     * returns LineData for the given keys (values)
     */
    public LineData getChartData(Context context, List<String> keys, int timeSteps, int cycleSteps) {

        // Same hour flooring as getTimes: seconds since the epoch, rounded down to a multiple of
        // 3600.
        long time = System.currentTimeMillis() / 1000 / 3600 * 3600;      // unix-time of now

        List<ILineDataSet> dataSets = new ArrayList<>();

        // Caps the points per data set; cycleSteps 1 and timeSteps 3 allow 8 points.
        int maxValues = cycleSteps * 24 / timeSteps;

        for (String key : keys) {

            // Reads the raw series: unlike getData(int, ...) it fills no gaps, and a key absent
            // from the map gives null and a NullPointerException once the loop reads it.
            List<Float> data = this.data.get(key);

            List<Entry> entries = new ArrayList<>();

            // Only TTT and R101 get points; any other key still adds an empty data set with the
            // shared styling below.
            switch (key) {

                case "R101":
                case "TTT":
                    for (int idx = 1; idx < times.size() && entries.size() < maxValues; idx += timeSteps) {

                        if (cycleSteps > 1 || times.get(idx) >= time) {

                            float value = 0.0f;
                            float divisor = 0;
                            float sum = 0;

                            for (int idx2 = 0; idx2 < timeSteps; idx2++) {

                                // Missing entries are skipped, so the average covers only valid
                                // values; a block with none plots 0 rather than getData's
                                // Float.MIN_VALUE.
                                if (data.get(idx - 1 + idx2).longValue() < 4294967295L) {
                                    sum += data.get(idx - 1 + idx2);
                                    divisor += 1;
                                }
                            }

                            if (key.equals("TTT")) {

                                if (divisor > 0) {
                                    value = sum / divisor - 273.15f;
                                }

                                // The x value is times.get(idx) in seconds, widened to float by
                                // the Entry constructor.
                                entries.add(new Entry(times.get(idx), value));
                            } else {

                                if (divisor > 0) {
                                    value = sum / divisor;
                                }

                                entries.add(new Entry(times.get(idx), value));
                            }
                        }
                    }
                    break;

                default:
                    break;
            }

            LineDataSet dataSet = new LineDataSet(entries, "");

            switch (key) {

                case "TTT":
                    dataSet.setColor(context.getResources().getColor(R.color.colorTemperature));
                    dataSet.setFillColor(context.getResources().getColor(R.color.colorTemperature));
                    dataSet.setCircleColor(context.getResources().getColor(R.color.colorTemperature));
                    break;

                case "R101":
                    dataSet.setColor(context.getResources().getColor(R.color.colorRain));
                    dataSet.setFillColor(context.getResources().getColor(R.color.colorRain));
                    dataSet.setCircleColor(context.getResources().getColor(R.color.colorRain));
                    break;
            }

            dataSet.setMode(LineDataSet.Mode.HORIZONTAL_BEZIER);

            // Zero decimal places, used only if value labels are switched on, since
            // setDrawValues(false) hides them here.
            dataSet.setValueFormatter(new DefaultValueFormatter(0));

            dataSet.setDrawCircles(true);
            dataSet.setDrawValues(false);
            dataSet.setLineWidth(1f);
            dataSet.setCircleRadius(1.5f);
            dataSet.setValueTextSize(16);

            dataSets.add(dataSet);
        }

        return new LineData(dataSets);
    }
}

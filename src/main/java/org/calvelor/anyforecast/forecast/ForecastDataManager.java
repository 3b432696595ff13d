/*
 * Downloads and parses forecast files kept under forecast/data in the app's files folder.
 * updateData queues this month's catalog when it is absent, the indexFile every time and a zipped
 * data file for each selected location that SimpleHelper reports as due, and hands the paired url
 * and file lists to one DownloadTask. loadCatalog and loadData each start their own thread and
 * report through LoadDataInterface.onResult from that thread: loadCatalog maps catalog ids to
 * locations, and loadData reads the shared time list, unzips and parses each selected station and
 * keys the result by the id inside its file. loadData drops stations whose id is not in
 * MainActivity.userData's catalog data, so that must be in place first.
 */
package org.calvelor.anyforecast.forecast;

import android.content.Context;
import android.location.Location;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.general.DownloadTask;
import org.calvelor.anyforecast.general.DownloadTaskInterface;
import org.calvelor.anyforecast.tools.SimpleHelper;

public class ForecastDataManager {

    /**
     * updateData passes downloadTaskInterface to DownloadTask and calls failed() on it directly,
     * so it must be set before updateData runs.
     */
    public static ForecastDataManager newInstance(DownloadTaskInterface downloadTaskInterface) {

        ForecastDataManager newForecastDataManager = new ForecastDataManager();
        newForecastDataManager.setDownloadTaskInterface(downloadTaskInterface);
        return newForecastDataManager;
    }

    DownloadTaskInterface downloadTaskInterface;

    public void setDownloadTaskInterface(DownloadTaskInterface downloadTaskInterface) {
        this.downloadTaskInterface = downloadTaskInterface;
    }


    public void updateData(Context context, List<ForecastLocation> selectedForecastLocations) {

        DownloadTask downloadTask = new DownloadTask(downloadTaskInterface);

        File forecastDataFolder = new File(context.getFilesDir(), "forecast/data");

        // When the folder is missing and cannot be created, failed() is reported and no download
        // starts.
        if (!forecastDataFolder.exists() && !forecastDataFolder.mkdirs()) {

            downloadTaskInterface.failed();
            return;
        }

        String forecastUrl = context.getResources().getString(R.string.forecast_url);

        List<String> urls = new ArrayList<>();
        List<String> files = new ArrayList<>();

        if (newCatalogAvailable(forecastDataFolder)) {

            // Quoted text is literal and the dot is not a pattern letter, so this yields /catalog.
            // followed by four year and two month digits; newCatalogAvailable and loadCatalog
            // build the same name and must stay in step with it.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'/catalog'.yyyyMM");
            String date = simpleDateFormat.format(new Date());

            // urls and files are paired by position: the url at index i is saved to the file at
            // index i.
            urls.add(forecastUrl + "catalog.v2");
            files.add(forecastDataFolder.getAbsolutePath() + date );
        }

        // The index file is fetched on every update, with no freshness check.
        urls.add(forecastUrl + "indexFile");
        files.add(forecastDataFolder.getAbsolutePath() + "/indexFile");

        for (ForecastLocation forecastLocation : selectedForecastLocations) {

            File file = new File(forecastDataFolder.getAbsolutePath(), forecastLocation.getId() + ".data");

            if (SimpleHelper.isDownloadRequired(file)) {

                // Stored as the id plus .data.zip next to the target; loadData unzips it to the
                // .data file and deletes the zip.
                urls.add(forecastUrl + forecastLocation.getId() + ".data.zip");
                files.add(file.getAbsolutePath() + ".zip");
            }
        }

        downloadTask.execute(urls, files);

    }

    // returns true if the catalog of the current month is not stored locally yet

    private boolean newCatalogAvailable(File forecastDataFolder) {

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'/catalog'.yyyyMM");
        String date = simpleDateFormat.format(new Date());

        // The month comes from the default time zone, so the expected name changes when the local
        // month changes.
        File file = new File(forecastDataFolder.getAbsolutePath() + date);

        // Only presence matters; an existing file counts as current whatever its content.
        if (!file.exists()) {
            return true;
        }
        return false;
    }


    void loadCatalog(Context context, LoadDataInterface loadDataInterface) {

        // Work runs off the caller's thread and onResult is called on this new thread, so a caller
        // that updates views must switch threads itself.
        new Thread(() -> {

            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("'catalog'.yyyyMM");
            String date = simpleDateFormat.format(new Date());

            // A null context ends the thread without calling onResult at all.
            if (context == null) {
                return;
            }

            File file = new File(context.getFilesDir(), "forecast/data/" + date);

            Map<String, ForecastLocation> catalog = new HashMap<>();

            try {

                // A missing catalog is not an error: onResult gets true and an empty map.
                if (file.exists()) {

                    FileInputStream fis = new FileInputStream(file);
                    BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                    // first line is recentness of forecast
                    String line = br.readLine();

                    // The first line is read before the loop and ignored; each pass reads the next
                    // line, and the null check stops at end of file.
                    while (line != null) {

                        line = br.readLine();

                        if (line != null) {

                            String[] parts = line.split(";");

                            // Lines with any other field count are skipped silently; fields are
                            // parts[0] the id, parts[1], then longitude, latitude and altitude.
                            if (parts.length == 5) {

                                Location location;
                                try {
                                    location = new Location("mööp");
                                    try {
                                        // Latitude comes from the fourth field and longitude from
                                        // the third; numbers are parsed as float, so coordinates
                                        // keep only float precision.
                                        location.setLatitude(Float.parseFloat(parts[3]));
                                        location.setLongitude(Float.parseFloat(parts[2]));
                                        location.setAltitude(Float.parseFloat(parts[4]));
                                    } catch (Exception e) {
                                        // keep the location with the values parsed so far
                                    }
                                } catch (Exception e) {
                                    location = null;
                                }

                                // A repeated id replaces the earlier entry.
                                catalog.put(parts[0], new ForecastLocation(parts[1], parts[0], location));
                            }
                        }
                    }
                    br.close();
                }

            } catch (Exception e) {

                // Any read error discards the partial catalog and reports false with a null map.
                loadDataInterface.onResult(false, null);
                return;
            }

            loadDataInterface.onResult(true, catalog);

        }).start();
    }


    void loadData(Context context, LoadDataInterface loadDataInterface) {

        new Thread(() -> {

            // Reads the shared user data from this background thread and iterates it below without
            // taking a copy.
            List<ForecastLocation> selectedForecastLocations = MainActivity.userData.getForecastUserLocations();

            // loading
            Map<String, ForecastData> forecastDataMap = new HashMap<>();
            // One list instance is given to every ForecastData built below.
            List<Long> times = new ArrayList<>();

            try {

                File file = new File(context.getFilesDir(), "forecast/data/indexFile");

                // A missing indexFile throws here and the whole load reports false.
                FileInputStream fis = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                String line;

                while ((line = br.readLine()) != null) {

                    // Blank lines are skipped; any other non-numeric line throws and fails the
                    // load.
                    if( line.length() > 0 ) {
                        long time = Long.parseLong(line);
                        times.add(time);
                    }
                }
                br.close();

            } catch( Exception e ) {

                loadDataInterface.onResult( false, null);
                return;
            }


            // go through all selected stations, unzip if there is zipped data and combine the data with times (before)
            for (ForecastLocation forecastLocation : selectedForecastLocations) {

                File file = new File(context.getFilesDir(), "forecast/data/" +
                        forecastLocation.getId() + ".data");

                File fileZip = new File(context.getFilesDir(), "forecast/data/" +
                        forecastLocation.getId() + ".data.zip");

                if( fileZip.exists() ) {

                    // Unzip

                    if (!SimpleHelper.unzipFile(fileZip, file)) {
                        // unzip failed: only this station is skipped
                        continue;
                    }

                    // The result of delete is not checked; a zip left behind is unzipped again on
                    // the next load.
                    fileZip.delete();
                }

                try {

                    if (file.exists()) {

                        FileInputStream fis = new FileInputStream(file);
                        BufferedReader br = new BufferedReader(new InputStreamReader(fis));

                        ForecastData forecastData = new ForecastData();

                        forecastData.setTimes(times);

                        // first line is meta data
                        String line = br.readLine();
                        // Meta line fields used: index 1 is the forecast time, index 2 the station
                        // id and index 4 the number of value lines that follow.
                        String[] lineParts = line.split(";");

                        long time = Long.parseLong(lineParts[1]);
                        // The id from the file, not forecastLocation.getId(), is used for the
                        // catalog lookup and as the result key.
                        String id = lineParts[2];

                        // if its not in catalog, then next

                        if( MainActivity.userData.getCatalogData().get(id) == null ) {

                            // obsolete data
                            fis.close();
                            continue;
                        }

                        // copy location info from catalog
                        forecastData.setLocation( new ForecastLocation(MainActivity.userData.getCatalogData().get(id)));

                        forecastData.setTime(time);

                        int values = Integer.parseInt(lineParts[4]);

                        // lines with values
                        for (int idx = 0; idx < values; idx++) {

                            // A file with fewer lines than announced gives a null line, a
                            // NullPointerException and a failed load. Example: TTT;x;280.1;281.0
                            // stores [280.1, 281.0] under TTT.
                            line = br.readLine();
                            lineParts = line.split(";");

                            List<Float> data = new ArrayList<>();

                            // skipping first two columns
                            for (int idx2 = 2; idx2 < lineParts.length; idx2++) {
                                data.add(Float.parseFloat(lineParts[idx2]));
                            }

                            String key = lineParts[0];

                            // A repeated key replaces the earlier series.
                            forecastData.getData().put(key, data);
                        }

                        // station info

                        line = br.readLine();

                        // Optional trailing station line; its columns are longitude, latitude and
                        // altitude at indices 1 to 3, and it overrides the location copied from
                        // the catalog.
                        if (line != null) {

                            lineParts = line.split(";");

                            Location location = new Location("");
                            location.setLatitude(Float.parseFloat(lineParts[2]));
                            location.setLongitude(Float.parseFloat(lineParts[1]));
                            location.setAltitude(Float.parseFloat(lineParts[3]));

                            forecastData.getLocation().setLocation(location);
                        }

                        fis.close();

                        forecastDataMap.put(id, forecastData);

                    }

                } catch (Exception e) {

                    // One bad station file aborts the whole load and discards stations already
                    // parsed.
                    loadDataInterface.onResult(false, null);
                    return;
                }
            }

            // Stations without a data file, or skipped above, are simply absent from the map.
            loadDataInterface.onResult(true, forecastDataMap);

        }).start();
    }
}

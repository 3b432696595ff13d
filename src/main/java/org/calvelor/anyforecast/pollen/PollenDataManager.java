package org.calvelor.anyforecast.pollen;

import android.content.Context;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.general.DownloadTask;
import org.calvelor.anyforecast.general.DownloadTaskInterface;

/**
 * checks if actual data exist and download them, or returns path to actual data
 */
public class PollenDataManager
{
    DownloadTaskInterface downloadTaskInterface;
    /**
     * creates new instance of the data manager
     * @return returns the new instance of the manager
     */
    public static PollenDataManager newInstance(DownloadTaskInterface downloadTaskInterface)
    {
        PollenDataManager pollenDataManager =  new PollenDataManager();
        pollenDataManager.setDownloadTaskInterface(downloadTaskInterface);

        return pollenDataManager;
    }

    public void setDownloadTaskInterface(DownloadTaskInterface downloadTaskInterface)
    {
        this.downloadTaskInterface = downloadTaskInterface;
    }

    /**
     * returns local path of actual pollen data, will download data from internet if data doesnt exist or is out of date
     *
     */
    public void updateData(Context context, boolean forceUpdate)
    {
        // forceUpdate skips the cache check and always downloads.
        File localPath = forceUpdate ? null : todaysLocalDataExist(context);
        if(localPath != null)
        {
            // Called synchronously on the caller's thread with a single cached path; no progress
            // is reported.
            downloadTaskInterface.done(Arrays.asList(localPath.getAbsolutePath()));
        }
        else
        {
            DownloadTask downloadTask = new DownloadTask(downloadTaskInterface);

            List<String> sourceUrls = new ArrayList<>();
            sourceUrls.add(context.getString(R.string.data_url_pollen));
            List<String> targetPaths = new ArrayList<>();
            File f = todaysLocalDataPath(context);
            targetPaths.add(f.getAbsolutePath());
            // URLs come first and paths second, matching DownloadTask's parameters. The single
            // entry has index 0, so it is always fetched.
            downloadTask.execute(sourceUrls, targetPaths);
        }
    }

    /**
     * checks if data for the current day exists
     * @param context context
     * @return returns path of todays data if it exists, null if not
     */
    public static File todaysLocalDataExist(Context context)
    {
        File dataFile;
        // Creates the data directory as a side effect.
        File pollenDir = new File(context.getFilesDir(), "pollen/data");
        if(!pollenDir.exists())
        {
            pollenDir.mkdirs();
        }

        // File name is the local date as day, month and four-digit year with no separators. It
        // must use the same pattern as todaysLocalDataPath.
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        Calendar calendar = Calendar.getInstance();
        // Before 11:00 an existing file counts as absent, which triggers a new download. From hour
        // 11 on, today's file is reused.
        boolean doUpdate = calendar.get(Calendar.HOUR_OF_DAY ) > 10;
        String currentDateAndTime = sdf.format(calendar.getTime());
        dataFile = new File(pollenDir, currentDateAndTime);

        if(!dataFile.exists() || !doUpdate)
            return null;

        return dataFile;
    }

    /**
     * gets the path for todays data
     * @param context context
     * @return returns the path of todays data
     */
    public static File todaysLocalDataPath(Context context)
    {
        File pollenDir = new File(context.getFilesDir(), "pollen/data");
        SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
        String currentDateAndTime = sdf.format(Calendar.getInstance().getTime());

        return new File(pollenDir, currentDateAndTime);
    }

    /**
     * loads the todays pollen data from file
     * @param context context
     */
    public static PollenDatasetDay loadTodaysData(Context context)
    {
        try
        {
            File privateFile = todaysLocalDataPath(context);
            InputStream is = new FileInputStream(privateFile);

            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
            StringBuilder out = new StringBuilder();
            String line;
            boolean finished = false;
            // Lines are joined without separators, which is harmless for JSON content.
            while (!finished)
            {
                line = reader.readLine();
                finished = line == null;
                if(line != null)
                    out.append(line);
            }

            reader.close();
            is.close();

            String datasetContent = out.toString();
            Gson gson = new Gson();

            return gson.fromJson(datasetContent, PollenDatasetDay.class);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Null when the file is missing, unreadable or not valid JSON.
        return null;
    }
}

package org.calvelor.anyforecast.general;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

/**
 * gets data over internet connection and saves it in local storage
 */
public class DownloadTask extends AsyncTask<List<String>, List<String>, List<String>> {
    DownloadTaskInterface downloadTaskInterface;

    public DownloadTask(DownloadTaskInterface downloadTaskInterface)
    {
        this.downloadTaskInterface = downloadTaskInterface;
    }

    @Override
    protected List<String> doInBackground(List<String>... list)
    {
        // The first list holds source URLs and the second holds target paths, paired by index. The
        // paths list needs at least as many entries as the URL list.
        List<String> urls = list[0];
        List<String> files = list[1];

        int count=0;
        for (int i=0; i < urls.size(); i++) {
            File file = new File(files.get(i));
            // Entry 0 is always downloaded again, even if it exists; later entries are only
            // fetched when their file is missing.
            if(i==0 || !file.exists()) {
                FileOutputStream output = null;
                InputStream input = null;
                try {
                    URL url = new URL(urls.get(i));
                    URLConnection connection = url.openConnection();
                    connection.addRequestProperty("Content-Type", "application/json");
                    connection.addRequestProperty("Accept", "application/json");
                    connection.connect();

                    // this will be useful so that you can show a typical 0-100% progress bar
                    int lengthOfFile = connection.getContentLength();

                    // download the file
                    input = new BufferedInputStream(url.openStream(), 8192);
                    // Output stream
                    output = new FileOutputStream(files.get(i));
                    // content length is unknown (-1) or zero for chunked responses
                    byte data[] = new byte[lengthOfFile > 0 ? lengthOfFile : 8192];

                    int x = 0;
                    while ((x = input.read(data)) > 0) {
                        output.write(data, 0, x);
                    }
                    // Reports the count before it is incremented, so the first finished file
                    // reports 0.
                    downloadTaskInterface.onProgress(count, files.size());
                    // flushing output
                    output.flush();
                    // closing streams
                    input.close();
                    output.close();
                    count++;
                } catch (Exception e) {
                    // A failed entry is only logged and not counted, and its partly written file
                    // is deleted so that a later update fetches it again; the loop goes on with
                    // the next entry.
                    try
                    {
                        if(output!=null) {
                            output.close();
                            file.delete();
                        }
                        if(input!=null)
                            input.close();
                    }
                    catch (Exception exc)
                    {

                    }
                    e.printStackTrace();
                }
            }
        }
        // Returns every target path whether or not its download succeeded, so callers must check
        // that the files exist; null when not a single file could be downloaded.
        return count > 0 ? files : null;
    }

    @Override
    protected void onPostExecute(List<String> files) {
        super.onPostExecute(files);
        if(downloadTaskInterface != null) {
            if(files == null)
                downloadTaskInterface.failed();
            else
                downloadTaskInterface.done(files);
        }
    }
}

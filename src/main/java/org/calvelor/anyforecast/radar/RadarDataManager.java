/*
 * Fetches and decodes radar frames. updateData finds the newest five-minute slot whose first
 * archive SimpleHelper.fileExists accepts. It then hands a DownloadTask 25 remote URLs and
 * matching local paths, and every early exit calls the interface's failed(). getActualImage turns
 * one zip into a 367 by 400 bitmap by mapping each byte through the color array selected by
 * colormap.
 */
package org.calvelor.anyforecast.radar;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.calvelor.anyforecast.R;
import org.calvelor.anyforecast.general.DownloadTask;
import org.calvelor.anyforecast.general.DownloadTaskInterface;
import org.calvelor.anyforecast.tools.SimpleHelper;

public class RadarDataManager {
    static int[] colors;
    private static byte max = -1;
    private static byte min = 0;

    /**
     * Static and read on every getActualImage call, so a change recolors the next decoded frame.
     */
    public static int colormap = R.array.colormap_blue;
    DownloadTaskInterface downloadTaskInterface;

    public static RadarDataManager newInstance(DownloadTaskInterface downloadTaskInterface) {
        RadarDataManager m = new RadarDataManager();
        m.setDownloadTaskInterface(downloadTaskInterface);
        return m;
    }

    public void setDownloadTaskInterface(DownloadTaskInterface downloadTaskInterface) {
        this.downloadTaskInterface = downloadTaskInterface;
    }

    public void updateData(Context context) {
        if (context == null) {
            this.downloadTaskInterface.failed();
            return;
        }

        DownloadTask dt = new DownloadTask(this.downloadTaskInterface);
        long timeNow = System.currentTimeMillis();
        // Rounds down to a five-minute boundary, e.g. 12:07:30 becomes 12:05:00.
        long actTime = timeNow - (timeNow % (5*60000L));
        String baseName = context.getResources().getString(R.string.radar_url);

        int i = 0;
        String fileName = null;
        // The quoted part is literal, so the GMT timestamp is followed by _%03d.zip. String.format
        // later fills that placeholder, e.g. offset 5 gives _005.zip.
        SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm'_%03d.zip'");
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        // Probes the rounded slot and four earlier ones, testing only the offset-0 name, and gives
        // up after the fifth miss.
        while (true) {
            if (i == 5) {
                this.downloadTaskInterface.failed();
                return;
            }
            fileName = baseName + String.format(sdf.format(new Date(actTime)), 0);
            if (SimpleHelper.fileExists(fileName)) {
                break;
            }
            i++;
            actTime -= 5 * 60000L;
        }

        File dir = new File(context.getFilesDir(), "radar/data");
        // mkdirs runs only when the directory is missing.
        if (!dir.exists() && !dir.mkdirs()) {
            this.downloadTaskInterface.failed();
            return;
        }

        List<String> filesToDownload = new ArrayList<>();
        List<String> fileNames = new ArrayList<>();
        String nameTemplate = sdf.format(new Date(actTime));
        // Offsets 0, 5, ..., 120 give 25 entries. Each URL and its path share an index, so the
        // lists stay paired.
        for (i = 0; i <= 120; i += 5) {
            fileName = String.format(nameTemplate, i);
            String url = baseName + fileName;
            filesToDownload.add(url);
            String path = dir.getAbsolutePath() + "/" + fileName;
            fileNames.add(path);
        }

        dt.execute(filesToDownload,fileNames);
    }

    public static Bitmap getActualImage(Context context, String filename, boolean animation) {
        File file = new File(filename);
        if (!file.exists()) {
            return null;
        }

        try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(file))) {
            ZipEntry entry = zipStream.getNextEntry();
            if (entry == null) {
                throw new Exception("invalid zip file");
            }
            // getSize returns -1 for an unknown size, which makes this allocation throw, and the
            // catch then returns null.
            byte[] data = new byte[(int) entry.getSize()];
            int n;
            int offset = 0;
            int count = data.length;
            // Stops when the buffer is full (count 0 makes read return 0) or the entry ends.
            while ((n = zipStream.read(data, offset, count)) > 0) {
                offset += n;
                count -= n;
            }

            zipStream.close();

            if (context == null) {
                return null;
            }

            colors = context.getResources().getIntArray(colormap);

            // One byte per pixel, row-major, so the entry needs at least 146,800 bytes; a shorter
            // entry throws and yields null.
            int width = 367;
            int height = 400;
            Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            int pos = 0;
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int val = data[pos] & 0xff;
                    // The byte is scaled by 5 and capped, e.g. 10 gives index 50 and 60 gives 255,
                    // so the color array needs 256 entries.
                    int color = colors[Math.min(val * 5 , 255) & 0xff];
                    int alpha = val != 0 ? 0xff000000 : 0;  // zero values are transparent
                    img.setPixel(x, y, alpha | color);
                    pos++;
                }
            }
            return img;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}

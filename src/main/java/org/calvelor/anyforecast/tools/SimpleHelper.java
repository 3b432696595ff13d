package org.calvelor.anyforecast.tools;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.zip.ZipInputStream;

import org.calvelor.anyforecast.R;

/**
 * Small helpers shared by the pages: files, downloads, dialogs, resources and units.
 */
public class SimpleHelper {

    /**
     * A known new moon, 2000-01-06 18:14 UTC, and the mean length of a lunar cycle.
     */
    private static final long NEW_MOON_MILLIS = 947182440000L;
    private static final double SYNODIC_MONTH_DAYS = 29.530589;

    /**
     * True when the file is missing or was last changed more than an hour ago.
     */
    public static boolean isDownloadRequired(File file) {
        return !file.exists() || System.currentTimeMillis() - file.lastModified() > 60 * 60 * 1000L;
    }

    /**
     * Writes the first entry of the zip file to target; false on any failure.
     */
    public static boolean unzipFile(File zipFile, File target) {
        try (ZipInputStream zipStream = new ZipInputStream(new FileInputStream(zipFile))) {
            if (zipStream.getNextEntry() == null) {
                return false;
            }
            try (FileOutputStream output = new FileOutputStream(target)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = zipStream.read(buffer)) > 0) {
                    output.write(buffer, 0, n);
                }
            }
            return true;
        } catch (Exception e) {
            target.delete();
            return false;
        }
    }

    /**
     * Asks the server with a HEAD request; true only on HTTP 200.
     */
    public static boolean fileExists(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("HEAD");
            return connection.getResponseCode() == HttpURLConnection.HTTP_OK;
        } catch (Exception e) {
            return false;
        }
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Shows a dialog; both buttons report to clickListener, and dismissListener hears the close.
     * view is shown below the message when not null.
     */
    public static void showDialog(Context context, String title, String message, View view, String positive, String negative,
                                  DialogInterface.OnClickListener clickListener, DialogInterface.OnDismissListener dismissListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, clickListener)
                .setNegativeButton(negative, clickListener)
                .setOnDismissListener(dismissListener);
        if (view != null) {
            builder.setView(view);
        }
        builder.show();
    }

    /**
     * The id of a resource by its name, 0 when there is none.
     */
    public static int getResourceId(Context context, String name, String type, String packageName) {
        return context.getResources().getIdentifier(name, type, packageName);
    }

    /**
     * A colour resource for a wind speed in m/s: up to 3 Beaufort, 4-5, 6-7, 8 and more.
     */
    public static int windSpeedToColor(float metresPerSecond) {
        if (metresPerSecond < 5.5f) {
            return R.color.windCalm;
        }
        if (metresPerSecond < 10.8f) {
            return R.color.windModerate;
        }
        if (metresPerSecond < 17.2f) {
            return R.color.windStrong;
        }
        return R.color.windGale;
    }

    /**
     * How much of the moon's disc is lit now, 0 (new moon) to 100 (full moon).
     */
    public static int getMoonPhase() {
        return getMoonPhase(System.currentTimeMillis());
    }

    static int getMoonPhase(long timeMillis) {
        double days = (timeMillis - NEW_MOON_MILLIS) / 86400000.0;
        double phase = days / SYNODIC_MONTH_DAYS - Math.floor(days / SYNODIC_MONTH_DAYS);
        return (int) Math.round((1 - Math.cos(2 * Math.PI * phase)) / 2 * 100);
    }

    /**
     * "850 m" below a kilometre, else "12.3 km".
     */
    public static String formatDistance(float metres) {
        if (metres < 1000) {
            return Math.round(metres) + " m";
        }
        return String.format(Locale.ROOT, "%.1f km", metres / 1000);
    }
}

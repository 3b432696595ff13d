/*
 * Waits for the radar page to show a timed frame, switches the colour layer through the menu, and
 * waits until every sampled visible colour of the shown frame belongs to the chosen palette;
 * colours() does the sampling for both waits.
 */
package org.calvelor.anyforecast;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import org.calvelor.anyforecast.activities.MainActivity;
import org.calvelor.anyforecast.radar.RadarDataManager;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RadarTest extends AppTest {

    @Test
    public void framesPlayAndAnotherColourLayerReloads() throws Exception {
        MainActivity activity = startApp();
        TextView timeLabel = activity.findViewById(R.id.time_label);
        ImageView radarImage = activity.findViewById(R.id.radar_image);
        waitFor(() -> visible(timeLabel) && radarImage.getDrawable() != null);
        // The time label must read as two digits, a colon and two digits.
        assertTrue(timeLabel.getText().toString().matches("\\d\\d:\\d\\d"));
        // More than one distinct colour rules out a blank or single-colour frame.
        assertTrue(colours(radarImage).size() > 1);

        activity.findViewById(R.id.menu_button).performClick();
        activity.findViewById(R.id.menu_button_layer).performClick();
        activity.findViewById(R.id.layer_green).performClick();
        // The green layer sets the static colormap field to the summer palette resource.
        assertEquals(R.array.colormap_summer, RadarDataManager.colormap);

        Set<Integer> summer = new HashSet<>();
        for (int colour : activity.getResources().getIntArray(R.array.colormap_summer)) {
            // Palette entries are forced fully opaque so they compare equal to drawn pixels, which
            // keep their alpha byte.
            summer.add(colour | 0xff000000);
        }
        // The wait ends only once a frame drawn with the new palette is shown; any sampled pixel
        // outside the palette, semi-transparent ones included, keeps it waiting.
        waitFor(() -> {
            Set<Integer> shown = colours(radarImage);
            return !shown.isEmpty() && summer.containsAll(shown);
        });
    }

    /** The colours of the frame shown, transparent ones left out. */
    static Set<Integer> colours(ImageView radarImage) {
        Set<Integer> colours = new HashSet<>();
        Bitmap frame = ((BitmapDrawable) radarImage.getDrawable()).getBitmap();
        // Only every fourth pixel in each direction is read, about one in sixteen.
        for (int y = 0; y < frame.getHeight(); y += 4) {
            for (int x = 0; x < frame.getWidth(); x += 4) {
                if (Color.alpha(frame.getPixel(x, y)) != 0) {
                    colours.add(frame.getPixel(x, y));
                }
            }
        }
        return colours;
    }
}

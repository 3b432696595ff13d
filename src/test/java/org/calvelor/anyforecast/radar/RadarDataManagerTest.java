/*
 * Zips a 367-by-400 frame of one byte per pixel, decodes it with the jet colour map and checks
 * that level 0 is transparent and that echoes get opaque colours from the map.
 */
package org.calvelor.anyforecast.radar;

import android.content.Context;
import android.graphics.Bitmap;

import org.calvelor.anyforecast.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import dataserver.DataServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RadarDataManagerTest {

    @Test
    public void zeroIsTransparentAndEchoesTakeTheColourMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] pixels = new byte[367 * 400];
        pixels[1] = 10;
        // Java stores 200 as -56. This level and the level 60 below both expect map entry 255,
        // while level 10 expects entry 50.
        pixels[2] = (byte) 200;
        // Rows are 367 bytes wide, so this index is the pixel at x 3, y 2.
        pixels[367 * 2 + 3] = 60;
        File file = new File(context.getCacheDir(), "frame.zip");
        Files.write(file.toPath(), DataServer.zip("frame", pixels));
        RadarDataManager.colormap = R.array.colormap_jet;
        int[] jet = context.getResources().getIntArray(R.array.colormap_jet);

        Bitmap image = RadarDataManager.getActualImage(context, file.getAbsolutePath(), false);

        assertEquals(0, image.getPixel(0, 0) >>> 24);
        assertEquals(0xff000000 | jet[50], image.getPixel(1, 0));
        assertEquals(0xff000000 | jet[255], image.getPixel(2, 0));
        assertEquals(0xff000000 | jet[255], image.getPixel(3, 2));
    }
}

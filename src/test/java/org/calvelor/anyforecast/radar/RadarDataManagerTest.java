package org.calvelor.anyforecast.radar;

import android.content.Context;
import android.graphics.Bitmap;

import org.calvelor.anyforecast.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class RadarDataManagerTest {

    @Test
    public void zeroIsTransparentAndEchoesTakeTheColourMap() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        byte[] pixels = new byte[367 * 400];
        pixels[1] = 10;
        pixels[367 * 2 + 3] = 60;
        CRC32 crc = new CRC32();
        crc.update(pixels);
        ZipEntry entry = new ZipEntry("frame");
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(pixels.length);
        entry.setCrc(crc.getValue());
        File file = new File(context.getCacheDir(), "frame.zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            zip.putNextEntry(entry);
            zip.write(pixels);
        }
        RadarDataManager.colormap = R.array.colormap_jet;
        int[] jet = context.getResources().getIntArray(R.array.colormap_jet);

        Bitmap image = RadarDataManager.getActualImage(context, file.getAbsolutePath(), false);

        assertEquals(0, image.getPixel(0, 0) >>> 24);
        assertEquals(0xff000000 | jet[50], image.getPixel(1, 0));
        assertEquals(0xff000000 | jet[255], image.getPixel(3, 2));
    }
}

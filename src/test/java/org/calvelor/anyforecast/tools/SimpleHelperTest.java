/*
 * Checks three SimpleHelper methods: the moon phase as percent lit at a known full and new moon,
 * when a cached file needs fetching again, and that a truncated zip leaves no target file.
 */
package org.calvelor.anyforecast.tools;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.time.Instant;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SimpleHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theMoonIsFullyLitAtAFullMoon() {
        // full moon of 25 January 2024, 17:54 UTC
        assertTrue(SimpleHelper.getMoonPhase(Instant.parse("2024-01-25T17:54:00Z").toEpochMilli()) >= 99);
        // new moon of 11 January 2024, 11:57 UTC
        assertTrue(SimpleHelper.getMoonPhase(Instant.parse("2024-01-11T11:57:00Z").toEpochMilli()) <= 1);
    }

    @Test
    public void aMissingOrOldFileIsDownloadedAgain() throws Exception {
        File file = new File(folder.getRoot(), "10147.data");
        assertTrue(SimpleHelper.isDownloadRequired(file));
        file.createNewFile();
        assertFalse(SimpleHelper.isDownloadRequired(file));
        // A file made just now passes, so only its age, here set two hours back, turns the answer
        // to true again.
        file.setLastModified(System.currentTimeMillis() - 2 * 3600 * 1000);
        assertTrue(SimpleHelper.isDownloadRequired(file));
    }

    @Test
    public void aBrokenZipIsNotUnzipped() throws Exception {
        File zip = folder.newFile("10147.data.zip");
        // These ten bytes start a zip local file header but stop well short of its fixed 30 bytes,
        // so no entry can be read from it.
        Files.write(zip.toPath(), new byte[]{'P', 'K', 3, 4, 20, 0, 0, 0, 8, 0});
        File target = new File(folder.getRoot(), "10147.data");

        assertFalse(SimpleHelper.unzipFile(zip, target));
        assertFalse(target.exists());
    }
}

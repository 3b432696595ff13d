/*
 * Serves two downloads from a local JDK HttpServer, one complete and one whose connection fails
 * partway through the body, runs DownloadTask.doInBackground directly on the test thread, and
 * checks that only the complete file is left.
 */
package org.calvelor.anyforecast.general;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {

    @Test
    public void aDownloadCutOffLeavesNoFileBehind() throws Exception {
        // Port 0 lets the system pick a free port, read back through getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            // A response length of 0 means a chunked body of unknown length, so the headers do not
            // tell the client how much is coming.
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("partly".getBytes());
            exchange.getResponseBody().flush();
            // For /cut the handler throws before closing the exchange, so the client's read fails
            // after "partly".
            if (exchange.getRequestURI().getPath().equals("/cut")) {
                throw new IOException("connection lost");
            }
            exchange.close();
        });
        server.start();
        File folder = Files.createTempDirectory("download").toFile();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            new DownloadTask(new DownloadTaskInterface() {
                // The callbacks are empty; only the files left in the folder are checked.
                public void done(List<String> files) {
                }

                public void onProgress(int progress, int total) {
                }

                public void failed() {
                }
            }).doInBackground(Arrays.asList(base + "/whole", base + "/cut"),
                    Arrays.asList(folder + "/whole", folder + "/cut"));
        } finally {
            server.stop(0);
        }

        // The complete download stays, while the cut one must leave no file behind.
        assertTrue(new File(folder, "whole").exists());
        assertFalse(new File(folder, "cut").exists());
    }
}

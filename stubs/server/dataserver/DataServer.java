/*
 * Stand-in for the weather service's data servers (forecast, pollen and radar feeds), which can't
 * be had here. One small HTTP server on the loopback address; every answer is computed from the
 * request and the current time. Run alone: java stubs/server/dataserver/DataServer.java [port]
 * from the project's folder (it reads stubs/server/stations.txt).
 */
package dataserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class DataServer {

    public static final int DEFAULT_PORT = 8642;
    static final String STATIONS = "stubs/server/stations.txt";
    static final String MISSING = "9999999999";
    static final String[] POLLEN = {"Hasel", "Erle", "Esche", "Birke", "Graeser", "Roggen", "Beifuss", "Ambrosia"};
    static final String[] LEVELS = {"-1", "0", "0-1", "1", "1-2", "2", "2-3", "3"};
    // region id, name, then its part regions as id, name
    static final String[][] REGIONS = {
            {"10", "Schleswig-Holstein und Hamburg", "11", "Inseln und Marschen", "12", "Geest (Schleswig-Holstein und Hamburg)"},
            {"20", "Mecklenburg-Vorpommern"},
            {"30", "Niedersachsen und Bremen", "31", "Westl. Niedersachsen/Bremen", "32", "Östl. Niedersachsen"},
            {"40", "Nordrhein-Westfalen", "41", "Rhein.-Westfäl. Tiefland", "42", "Ostwestfalen", "43", "Mittelgebirge NRW"},
            {"50", "Brandenburg und Berlin"},
            {"60", "Sachsen-Anhalt", "61", "Tiefland Sachsen-Anhalt", "62", "Harz"},
            {"70", "Thüringen", "71", "Tiefland Thüringen", "72", "Mittelgebirge Thüringen"},
            {"80", "Sachsen", "81", "Tiefland Sachsen", "82", "Mittelgebirge Sachsen"},
            {"90", "Hessen", "91", "Nordhessen und hess. Mittelgebirge", "92", "Rhein-Main"},
            {"100", "Rheinland-Pfalz und Saarland", "101", "Rhein/Pfalz/Nahe und Mosel", "102", "Mittelgebirgsbereich Rheinland-Pfalz", "103", "Saarland"},
            {"110", "Baden-Württemberg", "111", "Oberrhein und unteres Neckartal", "112", "Hohenlohe/mittlerer Neckar/Oberschwaben", "113", "Mittelgebirge Baden-Württemberg"},
            {"120", "Bayern", "121", "Allgäu/Oberbayern/Bay. Wald", "122", "Donauniederungen", "123", "Bayern nördl. der Donau", "124", "Mainfranken"}};

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        System.out.println("data server on http://localhost:" + port + "/");
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", DataServer::handle);
        server.start();
        return server;
    }

    /** Starts the server unless one already holds the port; null when one does. */
    public static HttpServer startIfNotRunning(int port) throws IOException {
        try {
            return start(port);
        } catch (BindException alreadyRunning) {
            return null;
        }
    }

    static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        try {
            body = answer(path, System.currentTimeMillis());
        } catch (Exception e) {
            body = null;
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(body == null ? 404 : 200, head || body == null ? -1 : body.length);
        if (!head && body != null) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    /** The file at that path, or null for none. */
    static byte[] answer(String path, long now) throws Exception {
        long hour = now / 3600000 * 3600;
        if (path.equals("/forecast/catalog.v2")) {
            StringBuilder catalog = new StringBuilder("catalog;" + hour + "\n");
            for (String station : stations()) {
                catalog.append(station).append('\n');
            }
            return catalog.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (path.equals("/forecast/indexFile")) {
            StringBuilder index = new StringBuilder();
            for (int i = 0; i < 240; i++) {
                index.append(hour + i * 3600L).append('\n');
            }
            return index.toString().getBytes(StandardCharsets.UTF_8);
        }
        if (path.startsWith("/forecast/") && path.endsWith(".data.zip")) {
            String id = path.substring("/forecast/".length(), path.length() - ".data.zip".length());
            for (String station : stations()) {
                String[] parts = station.split(";");
                if (parts[0].equals(id)) {
                    return zip(id + ".data", stationFile(parts, hour).getBytes(StandardCharsets.UTF_8));
                }
            }
            return null;
        }
        if (path.startsWith("/pollen/")) {
            return pollen(now).getBytes(StandardCharsets.UTF_8);
        }
        if (path.matches("/radar/\\d{10}_\\d{3}\\.zip")) {
            return radar(path.substring(7, 17), Integer.parseInt(path.substring(18, 21)), now);
        }
        return null;
    }

    static List<String> stations() throws IOException {
        List<String> stations = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(STATIONS), StandardCharsets.UTF_8)) {
            if (!line.isBlank()) {
                stations.add(line.trim());
            }
        }
        return stations;
    }

    /** A station's series: header, 7 series of 240 hourly values from that hour, its position. */
    static String stationFile(String[] station, long hour) {
        String[] keys = {"TTT", "R101", "ww", "Neff", "DD", "FF", "SunD1"};
        int seed = Math.abs(station[0].hashCode() % 97);
        double altitude = Double.parseDouble(station[4]);
        StringBuilder[] lines = new StringBuilder[keys.length];
        for (int k = 0; k < keys.length; k++) {
            lines[k] = new StringBuilder(keys[k]).append(";x");
        }
        for (int i = 0; i < 240; i++) {
            long time = hour + i * 3600L;
            double day = time / 86400.0;
            double localHour = (time / 3600 + 1) % 24;
            double season = Math.cos(2 * Math.PI * ((day % 365.25) - 196) / 365.25);
            double kelvin = 282.15 + 9 * season - altitude * 0.0065 + 4 * Math.sin(2 * Math.PI * (localHour - 9) / 24)
                    + 3 * Math.sin(day * 1.3 + seed);
            double clouds = Math.max(0, Math.min(100, 50 + 55 * Math.sin(day * 2.1 + seed)));
            double rain = Math.max(0, Math.min(100, (clouds - 40) * 1.6));
            int ww = rain > 60 ? (kelvin < 273.15 ? 71 : rain > 85 ? 63 : 61)
                    : clouds > 85 ? 3 : clouds > 50 ? 2 : clouds > 20 ? 1 : 0;
            boolean daylight = localHour >= 8 - 2 * season && localHour < 16 + 3 * season;
            double[] values = {kelvin, rain, ww, clouds, (seed * 37 + day * 150) % 360,
                    2 + 6 * Math.abs(Math.sin(day * 0.7 + seed)), daylight ? (100 - clouds) * 36 : 0};
            for (int k = 0; k < keys.length; k++) {
                boolean missing = (k == 0 && i == 7) || (k == 5 && i == 30);
                lines[k].append(';').append(missing ? MISSING : String.format(Locale.ROOT, "%.1f", values[k]));
            }
        }
        StringBuilder file = new StringBuilder("x;" + hour + ";" + station[0] + ";x;" + keys.length + "\n");
        for (StringBuilder line : lines) {
            file.append(line).append('\n');
        }
        return file.append("x;").append(station[2]).append(';').append(station[3]).append(';').append(station[4]).append('\n').toString();
    }

    /** Today's pollen report: every region and part region, levels from region, key and date. */
    static String pollen(long now) {
        SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd");
        int day = (int) (now / 86400000);
        StringBuilder json = new StringBuilder("{\"last_update\": \"" + date.format(new Date(now)) + " 11:00 Uhr\", \"content\": [");
        boolean first = true;
        for (String[] region : REGIONS) {
            for (int part = region.length > 2 ? 2 : 0; part < region.length; part += 2) {
                json.append(first ? "" : ",").append("{\"region_id\": ").append(region[0])
                        .append(", \"region_name\": \"").append(region[1])
                        .append("\", \"partregion_id\": ").append(part == 0 ? "-1" : region[part])
                        .append(", \"partregion_name\": \"").append(part == 0 ? "" : region[part + 1])
                        .append("\", \"Pollen\": {");
                int regionId = Integer.parseInt(part == 0 ? region[0] : region[part]);
                for (int p = 0; p < POLLEN.length; p++) {
                    json.append(p == 0 ? "" : ",").append('"').append(POLLEN[p]).append("\": {\"today\": \"")
                            .append(LEVELS[(regionId * 7 + p * 3 + day) % 8]).append("\", \"tomorrow\": \"")
                            .append(LEVELS[(regionId * 7 + p * 3 + day + 1) % 8]).append("\", \"dayafter_to\": \"")
                            .append(LEVELS[(regionId * 7 + p * 3 + day + 2) % 8]).append("\"}");
                }
                json.append("}}");
                first = false;
            }
        }
        return json.append("]}").toString();
    }

    /** A radar frame: there from 5 minutes after its slot until 2 hours after, else null. */
    static byte[] radar(String slot, int minutesAhead, long now) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmm");
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        long age = now - format.parse(slot).getTime();
        if (minutesAhead > 120 || minutesAhead % 5 != 0 || age < 5 * 60000L || age > 120 * 60000L) {
            return null;
        }
        int width = 367;
        int height = 400;
        byte[] pixels = new byte[width * height];
        double centreX = 80 + minutesAhead * 1.5;
        double centreY = 150 + minutesAhead * 0.5;
        double radius = 70;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                double distance = Math.hypot(x - centreX, y - centreY);
                pixels[y * width + x] = (byte) (distance < radius ? 1 + (int) (50 * (1 - distance / radius)) : 0);
            }
        }
        return zip(slot + "_" + String.format("%03d", minutesAhead), pixels);
    }

    /** A zip of one stored entry, its size in the entry's header as the app reads it there. */
    public static byte[] zip(String name, byte[] content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        CRC32 crc = new CRC32();
        crc.update(content);
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(content.length);
        entry.setCrc(crc.getValue());
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(entry);
            zip.write(content);
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }
}

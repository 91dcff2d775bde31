// Stand-in for the app's web service (categories, videos, thumbnails), used by the tests and the start run; not the real service.
package stubs.psl;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves, under /psl/: categories and videos (JSON arrays, optionally filtered by the query
 * parameter "since", "yyyy-MM-dd HH:mm:ss" UTC, strictly later) and thumbnails/NAME (file bytes).
 * The data file is re-read on every request.
 */
public class PslService {
    private static final DateTimeFormatter STAMP =
            DateTimeFormatter.ofPattern("uuuu-MM-dd HH:mm:ss").withResolverStyle(ResolverStyle.STRICT);
    private static final String THUMBNAILS = "/psl/thumbnails/";

    private final File dataFile;
    private final File thumbnailDir;
    private HttpServer server;

    public PslService(File dataFile, File thumbnailDir) {
        this.dataFile = dataFile;
        this.thumbnailDir = thumbnailDir;
    }

    public void start(int port) throws IOException {
        stop();
        HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        s.createContext("/", this::handle);
        s.start();
        server = s;
    }

    public void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String raw = ex.getRequestURI().getRawQuery();
        String line = "[psl service] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> ";
        try {
            if (!"GET".equals(ex.getRequestMethod())) {
                line += send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/psl/categories") || path.equals("/psl/videos")) {
                line += rows(ex, path.equals("/psl/videos"), raw);
            } else if (path.startsWith(THUMBNAILS)) {
                line += thumbnail(ex, path.substring(THUMBNAILS.length()));
            } else {
                line += send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            line += send(ex, 500, "text/plain; charset=utf-8", ("error: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
            System.out.println(line);
        }
    }

    private String rows(HttpExchange ex, boolean videos, String rawQuery) throws IOException {
        LocalDateTime since = null;
        try {
            String sinceText = queryParam(rawQuery, "since");
            since = sinceText == null ? null : LocalDateTime.parse(sinceText, STAMP);
        } catch (IllegalArgumentException | DateTimeParseException e) { // bad %-encoding or bad date
            return send(ex, 400, "text/plain; charset=utf-8", ("bad since: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        }
        JSONArray all;
        try {
            JSONObject data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
            all = data.getJSONArray(videos ? "videos" : "categories");
        } catch (IOException | JSONException e) {
            return send(ex, 500, "text/plain; charset=utf-8",
                    ("data file not readable: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        }
        String stampKey = videos ? "videoLastupdated" : "categoryLastupdated";
        String base = "http://" + host(ex) + "/psl/";
        JSONArray out = new JSONArray();
        try {
            for (int i = 0; i < all.length(); i++) {
                JSONObject row = new JSONObject(all.getJSONObject(i).toString()); // copy, leave the data untouched
                if (since != null && !LocalDateTime.parse(row.getString(stampKey), STAMP).isAfter(since)) {
                    continue;
                }
                if (videos) {
                    for (String key : new String[] {"videoThumbnail", "videoDownloadUrl"}) {
                        if (row.has(key) && !row.isNull(key)) {
                            row.put(key, base + row.getString(key));
                        }
                    }
                }
                out.put(row);
            }
        } catch (JSONException | DateTimeParseException e) {
            return send(ex, 500, "text/plain; charset=utf-8",
                    ("data file not readable: " + e + "\n").getBytes(StandardCharsets.UTF_8));
        }
        send(ex, 200, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
        return out.length() + " rows";
    }

    private String thumbnail(HttpExchange ex, String name) throws IOException {
        File file = new File(thumbnailDir, name);
        if (name.isEmpty() || name.contains("/") || name.contains("\\") || name.contains("..") || !file.isFile()) {
            return send(ex, 404, "text/plain; charset=utf-8", "not found\n".getBytes(StandardCharsets.UTF_8));
        }
        // Not image/*: the app reads the body with java.net.URL.getContent(), which on a device gives
        // the stream; on the JVM host an image/* content type would make it return an AWT image source.
        return send(ex, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
    }

    private static String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
    }

    private static String queryParam(String rawQuery, String name) {
        if (rawQuery == null) {
            return null;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            if (key.equals(name)) {
                return eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }

    private static String send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
        return status == 200 ? status + " (" + body.length + " bytes)" : String.valueOf(status);
    }
}

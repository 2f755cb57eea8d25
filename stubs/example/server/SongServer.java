/*
 * Answers /app/app/djtoolstech with JSON whose data array holds a media URL per .mp3 in the folder
 * (empty if the folder can't be listed), serves a file's bytes for paths under the media path, and
 * gives 404 otherwise.
 */
package example.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.StringJoiner;

/**
 * Stand-in for the app's two servers, api.example (the song list) and media-host.example (the
 * songs), on 127.0.0.1 only. It serves the .mp3 files of one folder; the app reaches it through
 * the JVM's http.proxyHost and http.proxyPort.
 */
public class SongServer {
    public static final String MEDIA_URL = "http://media-host.example/app/images/djmashup/";
    private static final String MEDIA_PATH = "/app/images/djmashup/";

    private final HttpServer server;

    public SongServer(final File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                byte[] body = null;
                if (path.equals("/app/app/djtoolstech")) {
                    StringJoiner json = new StringJoiner(", ", "{\"data\": [", "]}");
                    File[] files = folder.listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        if (file.getName().endsWith(".mp3")) {
                            json.add(JSONObject.quote(MEDIA_URL + file.getName()));
                        }
                    }
                    body = json.toString().getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith(MEDIA_PATH)) {
                    File file = new File(folder, path.substring(MEDIA_PATH.length()));
                    if (file.isFile()) {
                        body = Files.readAllBytes(file.toPath());
                    }
                }
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                if (body != null) {
                    try (OutputStream out = exchange.getResponseBody()) {
                        out.write(body);
                    }
                }
                exchange.close();
            }
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}

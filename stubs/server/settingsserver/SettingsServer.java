/*
 * Stand-in for the settings/alert server, which can't be had here. It listens on localhost at the
 * port that R.string.server_address names.
 *   GET  /api/v1/config/<number>: the settings in numbers/<number>.json as
 *        {"Status":"Success","Data":{...}}; an unknown number gets Status "NotRegistered".
 *   POST /api/v1/alert: appends the alert to alerts.jsonl, one JSON a line, prints it and answers
 *        {"Status":"Success"}.
 * Run alone: java stubs/server/settingsserver/SettingsServer.java
 */
package settingsserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class SettingsServer {

    public static final int PORT = 8765;
    private static final String CONFIG = "/api/v1/config/";
    private static final String ALERT = "/api/v1/alert";

    /**
     * Serves the numbers/ folder under dir and appends alerts to alertsFile.
     */
    public static HttpServer start(Path dir, Path alertsFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
        server.createContext(CONFIG, exchange -> {
            String number = exchange.getRequestURI().getPath().substring(CONFIG.length());
            Path settings = dir.resolve("numbers").resolve(number + ".json");
            if (number.matches("[0-9]+") && Files.isRegularFile(settings)) {
                reply(exchange, "{\"Status\":\"Success\",\"Data\":"
                        + new String(Files.readAllBytes(settings), StandardCharsets.UTF_8) + "}");
            } else {
                reply(exchange, "{\"Status\":\"NotRegistered\"}");
            }
        });
        server.createContext(ALERT, exchange -> {
            String alert = new String(exchange.getRequestBody().readAllBytes(),
                    StandardCharsets.UTF_8).replace('\n', ' ');
            synchronized (SettingsServer.class) {
                Files.write(alertsFile, (alert + "\n").getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            }
            System.out.println("Alert received: " + alert);
            reply(exchange, "{\"Status\":\"Success\"}");
        });
        server.start();
        return server;
    }

    private static void reply(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        Path dir = Paths.get("stubs/server");
        start(dir, dir.resolve("alerts.jsonl"));
        System.out.println("Settings/alert server on http://localhost:" + PORT);
    }
}

package com.jalmelor.lockscreen.theme;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The theme file server the shipped config points at (127.0.0.1:8737): fonts are a copy of an
 * asset font, every other file a 1x1 PNG. Counts the requests per path.
 */
class ThemeFileServer {

    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    final Map<String, Integer> hits = new ConcurrentHashMap<>();
    private final HttpServer server;

    ThemeFileServer() throws IOException {
        final byte[] font = Files.readAllBytes(Paths.get("src/main/assets/fonts/AvenirNext-Regular.ttf"));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8737), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            byte[] body = path.endsWith(".ttf") ? font : PNG;
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    void stop() {
        server.stop(0);
    }
}

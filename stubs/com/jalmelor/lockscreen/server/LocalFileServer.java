// Stand-in for the wallpaper, theme and feedback servers that the app's config
// (src/main/assets/config.json) points at: port 8765 (wallpaper images, /wallpaper/...), 8737 (theme
// images and fonts, /themes/...) and 47193 (the feedback form, POSTed to /feedback). A small HTTP server
// on 127.0.0.1 that answers a GET with the file of the folder it is given under the asked path (404 for
// what the folder lacks) and adds each request it takes to <folder>/requests.log, one line each:
// "<method> <path> <status>", then the body for a POST (the feedback as the app sent it). Run it with
//   java -cp target/classes com.jalmelor.lockscreen.server.LocalFileServer <folder> 8765 8737 47193
// where <folder> holds, e.g., wallpaper/nature_1.jpg, wallpaper/nature_1_thumb.jpg,
// themes/flower/thumb.jpg and themes/fonts/flower.ttf (the paths of the config's URLs).
package com.jalmelor.lockscreen.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LocalFileServer {
    private final File folder;
    private final List<HttpServer> servers = new ArrayList<>();

    public LocalFileServer(File folder, int... ports) throws IOException {
        this.folder = folder;
        HttpHandler handler = new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String path = exchange.getRequestURI().getPath();
                if ("POST".equals(exchange.getRequestMethod())) {
                    String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                    log("POST " + path + " 200 " + body);
                    exchange.sendResponseHeaders(200, -1);
                    exchange.close();
                    return;
                }
                File file = new File(LocalFileServer.this.folder, path);
                byte[] bytes = file.isFile() ? Files.readAllBytes(file.toPath()) : null;
                log(exchange.getRequestMethod() + " " + path + (bytes == null ? " 404" : " 200"));
                exchange.sendResponseHeaders(bytes == null ? 404 : 200, bytes == null ? -1 : bytes.length);
                OutputStream out = exchange.getResponseBody();
                if (bytes != null) {
                    out.write(bytes);
                }
                out.close();
            }
        };
        for (int port : ports) {
            HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", handler);
            servers.add(server);
        }
    }

    private synchronized void log(String line) throws IOException {
        Files.write(new File(folder, "requests.log").toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    public void start() {
        for (HttpServer server : servers) {
            server.start();
        }
    }

    /** The port of the first server: the one the system chose when it was given port 0. */
    public int getPort() {
        return servers.get(0).getAddress().getPort();
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    public static void main(String[] args) throws Exception {
        int[] ports = new int[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            ports[i - 1] = Integer.parseInt(args[i]);
        }
        new LocalFileServer(new File(args[0]), ports).start();
        System.out.println("File server stand-in on 127.0.0.1 ports " + Arrays.toString(ports) + ", serving " + args[0]);
    }
}

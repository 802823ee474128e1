// Stand-in for the weather service the weather library (com.tormerio.weather.WeatherQuery) and the
// IP location lookup (com.tormerio.commons.location.LocationFetcher) call: a small HTTP server on
// 127.0.0.1 that answers from a weather data file it is given: /weather?id= or ?lat=&lon= with one
// city, /search?q= with the array of cities whose name contains the text (case ignored), /ip with
// the location. Run it with
//   java -cp target/classes:<android-all jar, for org.json> com.tormerio.weather.server.LocalWeatherServer <port> <data.json>
// (a sample data file: src/test/resources/weather/weather_data.json) and point config
// Application/Weather/ServerUrl and Application/Location/IpLocationUrl at it.
// The data file is {"cities":[<city>...], "ip":{"lat":..,"lon":..}}, each <city> in the form the
// service answers (queryId, name, displayName, lat, lon, condition, temperature in Celsius,
// windKph, humidity, hourly[{hour,condition,temperature}], daily[{weekday,condition,high,low}]).
package com.tormerio.weather.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class LocalWeatherServer {
    private final HttpServer server;
    private final JSONObject data;

    public LocalWeatherServer(int port, File dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject city = findCity(query(exchange));
                answer(exchange, city == null ? null : city.toString());
            }
        });
        server.createContext("/search", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange, searchCities(query(exchange).get("q")).toString());
            }
        });
        server.createContext("/ip", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                JSONObject ip = data.optJSONObject("ip");
                answer(exchange, ip == null ? null : ip.toString());
            }
        });
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The city whose queryId or name is ?id=, or the one nearest to ?lat=&lon=.
     */
    private JSONObject findCity(Map<String, String> query) {
        JSONArray cities = data.optJSONArray("cities");
        if (cities == null) {
            return null;
        }
        String id = query.get("id");
        JSONObject nearest = null;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            if (id != null) {
                if (id.equalsIgnoreCase(city.optString("queryId")) || id.equalsIgnoreCase(city.optString("name"))) {
                    return city;
                }
            } else if (query.containsKey("lat") && query.containsKey("lon")) {
                double dLat = city.optDouble("lat") - Double.parseDouble(query.get("lat"));
                double dLon = city.optDouble("lon") - Double.parseDouble(query.get("lon"));
                if (dLat * dLat + dLon * dLon < best) {
                    best = dLat * dLat + dLon * dLon;
                    nearest = city;
                }
            }
        }
        return nearest;
    }

    /**
     * The cities whose name contains the text, case ignored; none for an empty text.
     */
    private JSONArray searchCities(String text) {
        JSONArray found = new JSONArray();
        JSONArray cities = data.optJSONArray("cities");
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        for (int i = 0; cities != null && !needle.isEmpty() && i < cities.length(); i++) {
            JSONObject city = cities.optJSONObject(i);
            if (city.optString("name").toLowerCase(Locale.ROOT).contains(needle)) {
                found.put(city);
            }
        }
        return found;
    }

    private static Map<String, String> query(HttpExchange exchange) throws IOException {
        Map<String, String> result = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    result.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return result;
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = (body == null ? "{\"error\":\"not found\"}" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    public static void main(String[] args) throws Exception {
        new LocalWeatherServer(Integer.parseInt(args[0]), new File(args[1])).start();
        System.out.println("Weather stand-in on http://127.0.0.1:" + args[0]);
    }
}

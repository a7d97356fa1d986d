/*
 * Stand-in for the weather service (no weather service is reachable here): a small HTTP server on
 * loopback that answers the weather page from a data file of the cities it knows
 * (weather-cities.csv beside it). GET /weather?city=NAME (Chinese or English name) or
 * /weather?lat=..&lon=.. (the known city nearest the point, within 100 km) answers
 * {"city","temp","code","days":[{"date","high","low","code"} x3]}; anything else is a 404 with
 * {"error": ...}. Start by hand: java WeatherServer.java [port] [data file].
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WeatherServer {
    public static final String DEFAULT_DATA = "stubs/server/weather-cities.csv";
    private final HttpServer server;
    private final List<String[]> cities = new ArrayList<>();

    private WeatherServer(int port, Path data) throws IOException {
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (!line.isEmpty() && !line.startsWith("#")) {
                cities.add(line.split(","));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/weather", this::handle);
        server.start();
    }

    /** Starts on a free loopback port (tests) with the default data file. */
    public static WeatherServer start() throws IOException {
        return new WeatherServer(0, Paths.get(DEFAULT_DATA));
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String[] city = null;
        String asked = query.get("city");
        try {
            if (asked != null) {
                for (String[] c : cities) {
                    if (c[0].equals(asked) || c[1].equalsIgnoreCase(asked)) city = c;
                }
            } else {
                asked = query.get("lat") + "," + query.get("lon");
                city = nearest(Double.parseDouble(query.get("lat")), Double.parseDouble(query.get("lon")));
            }
        } catch (RuntimeException e) {
            city = null;
        }
        if (city == null) {
            reply(exchange, 404, "{\"error\":\"unknown city: " + asked.replace("\"", "") + "\"}");
            return;
        }
        StringBuilder days = new StringBuilder();
        for (int d = 0; d < 3; d++) {
            days.append(d == 0 ? "" : ",").append(String.format("{\"date\":\"%s\",\"high\":%s,\"low\":%s,\"code\":\"%s\"}",
                    LocalDate.now().plusDays(d + 1), city[6 + 3 * d], city[7 + 3 * d], city[8 + 3 * d]));
        }
        reply(exchange, 200, String.format("{\"city\":\"%s\",\"temp\":%s,\"code\":\"%s\",\"days\":[%s]}",
                city[0], city[4], city[5], days));
    }

    private String[] nearest(double lat, double lon) {
        String[] best = null;
        double bestKm = 100;
        for (String[] c : cities) {
            double dLat = Math.toRadians(Double.parseDouble(c[2]) - lat);
            double dLon = Math.toRadians(Double.parseDouble(c[3]) - lon) * Math.cos(Math.toRadians(lat));
            double km = 6371 * Math.sqrt(dLat * dLat + dLon * dLon);
            if (km < bestKm) {
                bestKm = km;
                best = c;
            }
        }
        return best;
    }

    private static void reply(HttpExchange exchange, int code, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        WeatherServer s = new WeatherServer(port, Paths.get(args.length > 1 ? args[1] : DEFAULT_DATA));
        System.out.println("weather server on " + s.baseUrl());
    }
}

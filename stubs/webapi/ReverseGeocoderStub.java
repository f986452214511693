package webapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the map service's reverse geocoder (the web API behind PlaceApi.reverseGeocode).
 * A loopback HTTP server that answers GET /geo/reverse?lat=..&lon=.. with the nearest of the places
 * it holds, in the service's JSON layout (Feature / Property / Geometry). Point the app at url().
 */
public final class ReverseGeocoderStub implements AutoCloseable {

    /** One place the stub knows: its point, address and prefecture. */
    public static final class Place {
        final double lat;
        final double lon;
        final String address;
        final String prefecture;

        public Place(double lat, double lon, String address, String prefecture) {
            this.lat = lat;
            this.lon = lon;
            this.address = address;
            this.prefecture = prefecture;
        }
    }

    private final List<Place> places = new ArrayList<>();
    private final HttpServer server;

    public ReverseGeocoderStub() throws IOException {
        places.add(new Place(35.681236, 139.767125, "東京都千代田区丸の内1丁目", "東京都"));
        places.add(new Place(35.690921, 139.700258, "東京都新宿区新宿3丁目", "東京都"));
        places.add(new Place(34.702485, 135.495951, "大阪府大阪市北区梅田3丁目", "大阪府"));
        places.add(new Place(35.170915, 136.881537, "愛知県名古屋市中村区名駅1丁目", "愛知県"));
        places.add(new Place(43.068661, 141.350755, "北海道札幌市北区北6条西4丁目", "北海道"));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/geo/reverse", this::reverse);
        server.start();
    }

    /** The endpoint to pass as the reverse geocoder URL. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/geo/reverse";
    }

    private void reverse(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        int status = 200;
        JsonObject body = new JsonObject();
        try {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            JsonArray features = new JsonArray();
            Place nearest = nearest(lat, lon);
            if (nearest != null) {
                features.add(feature(nearest));
            }
            body.add("Feature", features);
        } catch (RuntimeException e) {
            status = 400;
            body.addProperty("Error", "lat and lon are required numbers");
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Place nearest(double lat, double lon) {
        Place best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Place place : places) {
            double dLat = place.lat - lat;
            double dLon = (place.lon - lon) * Math.cos(Math.toRadians(lat));
            double distance = dLat * dLat + dLon * dLon;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    private static JsonObject feature(Place place) {
        JsonObject country = new JsonObject();
        country.addProperty("Code", "JP");
        country.addProperty("Name", "日本");
        JsonObject prefecture = new JsonObject();
        prefecture.addProperty("Name", place.prefecture);
        prefecture.addProperty("Level", "prefecture");
        JsonArray elements = new JsonArray();
        elements.add(prefecture);
        JsonObject property = new JsonObject();
        property.add("Country", country);
        property.addProperty("Address", place.address);
        property.add("AddressElement", elements);
        JsonObject geometry = new JsonObject();
        geometry.addProperty("Type", "point");
        geometry.addProperty("Coordinates", place.lon + "," + place.lat);
        JsonObject feature = new JsonObject();
        feature.add("Property", property);
        feature.add("Geometry", geometry);
        return feature;
    }

    private static Map<String, String> parse(String rawQuery) {
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}

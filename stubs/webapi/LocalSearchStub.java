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
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the map service's local search, local suggest and address directory servers (the web
 * APIs behind APISearch, APILocalSuggest and APIAddressDirectory). A loopback HTTP server that answers
 * from the places and areas it is given, in the layouts that the app's parsers read:
 * GET /search (query, genre, ac; results, lat/lon sort by distance) with the matching places as
 * Feature, GET /suggest (query) with the places whose name or reading starts with it as
 * ResultSet.Results.Result, GET /directory with the area named by the first parameter that the app
 * sends without a name, or else by "ac" (neither: the top level) as Feature, its children as
 * AddressDirectory, GET /poiinfo with the place of the gid sent without a name as result, with one image
 * module (its picture's URL is not served).
 * app_info's Urls point the app here: searchUrl(), suggestUrl(), directoryUrl(), poiInfoUrl().
 */
public final class LocalSearchStub implements AutoCloseable {

    /** A place that the search and the suggest find. */
    public static final class Place {
        final String name;
        final String kana;
        final String address;
        final String areaCode;
        final String genre;
        final double lat;
        final double lon;
        String gid;

        public Place(String name, String kana, String address, String areaCode, String genre, double lat, double lon) {
            this.name = name;
            this.kana = kana;
            this.address = address;
            this.areaCode = areaCode;
            this.genre = genre;
            this.lat = lat;
            this.lon = lon;
        }

        /** Gives the place a gid, which the search sends as its Gid. */
        public Place withGid(String gid) {
            this.gid = gid;
            return this;
        }
    }

    /** An area of the address directory: its code, its parent's code ("" for the top level); a null kana: an entry without its reading. */
    public static final class Area {
        final String code;
        final String parent;
        final String name;
        final String kana;
        final double lat;
        final double lon;

        public Area(String code, String parent, String name, String kana, double lat, double lon) {
            this.code = code;
            this.parent = parent;
            this.name = name;
            this.kana = kana;
            this.lat = lat;
            this.lon = lon;
        }
    }

    private final List<Place> places = new ArrayList<>();
    private final List<Area> areas = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    public LocalSearchStub() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/search", this::search);
        server.createContext("/suggest", this::suggest);
        server.createContext("/directory", this::directory);
        server.createContext("/poiinfo", this::poiInfo);
        server.start();
    }

    public LocalSearchStub add(Place place) {
        synchronized (places) {
            places.add(place);
        }
        return this;
    }

    public LocalSearchStub add(Area area) {
        synchronized (areas) {
            areas.add(area);
        }
        return this;
    }

    /** The path and query of each request received, in order. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String searchUrl() {
        return base() + "/search";
    }

    public String suggestUrl() {
        return base() + "/suggest";
    }

    public String directoryUrl() {
        return base() + "/directory";
    }

    public String poiInfoUrl() {
        return base() + "/poiinfo";
    }

    private void search(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange);
        String word = query.getOrDefault("query", "").toLowerCase(Locale.ROOT);
        String genre = query.getOrDefault("genre", "");
        String ac = query.getOrDefault("ac", "");
        List<Place> found = new ArrayList<>();
        if (!word.isEmpty() || !genre.isEmpty() || !ac.isEmpty()) {
            synchronized (places) {
                for (Place place : places) {
                    if ((word.isEmpty() || place.name.toLowerCase(Locale.ROOT).contains(word)
                            || place.kana.contains(word) || place.address.contains(word))
                            && (genre.isEmpty() || genre.equals(place.genre))
                            && (ac.isEmpty() || place.areaCode.startsWith(ac))) {
                        found.add(place);
                    }
                }
            }
        }
        if (query.containsKey("lat") && query.containsKey("lon")) {
            double lat = Double.parseDouble(query.get("lat"));
            double lon = Double.parseDouble(query.get("lon"));
            found.sort(Comparator.comparingDouble(p -> (p.lat - lat) * (p.lat - lat) + (p.lon - lon) * (p.lon - lon)));
        }
        int results = Integer.parseInt(query.getOrDefault("results", "10"));
        JsonArray features = new JsonArray();
        for (int i = 0; i < found.size() && i < results; i++) {
            Place place = found.get(i);
            JsonObject genreObject = new JsonObject();
            genreObject.addProperty("Code", place.genre);
            JsonArray genres = new JsonArray();
            genres.add(genreObject);
            JsonObject property = new JsonObject();
            property.addProperty("Address", place.address);
            property.add("Genre", genres);
            JsonObject feature = new JsonObject();
            feature.addProperty("Name", place.name);
            if (place.gid != null) {
                feature.addProperty("Gid", place.gid);
            }
            feature.add("Geometry", geometry(place.lat, place.lon));
            feature.add("Property", property);
            features.add(feature);
        }
        JsonObject info = new JsonObject();
        info.addProperty("Count", features.size());
        info.addProperty("Total", found.size());
        JsonObject body = new JsonObject();
        body.add("ResultInfo", info);
        body.add("Feature", features);
        answer(exchange, body);
    }

    private void suggest(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange);
        String word = query.getOrDefault("query", "");
        JsonArray result = new JsonArray();
        if (!word.isEmpty()) {
            synchronized (places) {
                for (Place place : places) {
                    if (place.name.toLowerCase(Locale.ROOT).startsWith(word.toLowerCase(Locale.ROOT)) || place.kana.startsWith(word)) {
                        JsonObject geometry = new JsonObject();
                        geometry.addProperty("lat", place.lat);
                        geometry.addProperty("lon", place.lon);
                        JsonObject item = new JsonObject();
                        item.addProperty("title", place.name);
                        item.addProperty("type", "poi");
                        item.addProperty("address", place.address);
                        item.add("geometry", geometry);
                        result.add(item);
                    }
                }
            }
        }
        JsonObject results = new JsonObject();
        results.add("Result", result);
        JsonObject resultSet = new JsonObject();
        resultSet.addProperty("@id", Integer.toHexString(word.hashCode()));
        resultSet.addProperty("OrigQuery", word);
        resultSet.add("Results", results);
        JsonObject body = new JsonObject();
        body.add("ResultSet", resultSet);
        answer(exchange, body);
    }

    private void directory(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange);
        String code = query.getOrDefault("", query.getOrDefault("ac", ""));
        Area self = null;
        List<Area> children = new ArrayList<>();
        synchronized (areas) {
            for (Area area : areas) {
                if (area.code.equals(code)) {
                    self = area;
                }
                if (area.parent.equals(code)) {
                    children.add(area);
                }
            }
        }
        JsonObject body = new JsonObject();
        if (self == null && !code.isEmpty()) {
            JsonObject info = new JsonObject();
            info.addProperty("Count", 0);
            body.add("ResultInfo", info);
            body.add("Feature", new JsonArray());
            answer(exchange, body);
            return;
        }
        JsonArray elements = new JsonArray();
        for (Area up = self; up != null; up = find(up.parent)) {
            JsonObject element = new JsonObject();
            element.addProperty("Name", up.name);
            element.addProperty("Code", up.code);
            elements.add(element);
        }
        Set<String> initials = new LinkedHashSet<>();
        JsonArray directory = new JsonArray();
        for (Area child : children) {
            String initial = child.kana == null || child.kana.isEmpty() ? "" : child.kana.substring(0, 1);
            initials.add(initial);
            boolean next = false;
            synchronized (areas) {
                for (Area area : areas) {
                    next |= area.parent.equals(child.code);
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("Label", initial);
            item.addProperty("Name", child.name);
            if (child.kana != null) {
                item.addProperty("Kana", child.kana);
            }
            item.add("Geometry", geometry(child.lat, child.lon));
            item.addProperty("AreaCode", child.code);
            item.addProperty("", "");
            item.addProperty("Next", Boolean.toString(next));
            directory.add(item);
        }
        JsonArray initialArray = new JsonArray();
        JsonObject all = new JsonObject();
        all.addProperty("Label", "");
        all.addProperty("Empty", "");
        initialArray.add(all);
        for (String initial : initials) {
            JsonObject item = new JsonObject();
            item.addProperty("Label", initial);
            item.addProperty("Empty", "");
            initialArray.add(item);
        }
        JsonObject property = new JsonObject();
        property.add("AddressElement", elements);
        property.add("AddressInitial", initialArray);
        property.add("AddressDirectory", directory);
        JsonObject feature = new JsonObject();
        feature.addProperty("Name", self != null ? self.name : "");
        if (self != null) {
            feature.add("Geometry", geometry(self.lat, self.lon));
        }
        feature.add("Property", property);
        JsonArray features = new JsonArray();
        features.add(feature);
        JsonObject info = new JsonObject();
        info.addProperty("Count", directory.size());
        body.add("ResultInfo", info);
        body.add("Feature", features);
        answer(exchange, body);
    }

    private void poiInfo(HttpExchange exchange) throws IOException {
        String gid = parse(exchange).getOrDefault("", "");
        JsonObject body = new JsonObject();
        synchronized (places) {
            for (Place place : places) {
                if (gid.equals(place.gid)) {
                    JsonObject image = new JsonObject();
                    image.addProperty("normal", base() + "/image/" + gid);
                    JsonObject imageInfo = new JsonObject();
                    imageInfo.add("image", image);
                    JsonArray images = new JsonArray();
                    images.add(imageInfo);
                    JsonObject contents = new JsonObject();
                    contents.add("images", images);
                    JsonObject module = new JsonObject();
                    module.addProperty("type", "image001");
                    module.add("contents", contents);
                    JsonArray modules = new JsonArray();
                    modules.add(module);
                    JsonObject result = new JsonObject();
                    result.addProperty("name", place.name);
                    result.addProperty("address", place.address);
                    result.add("modules", modules);
                    body.add("result", result);
                }
            }
        }
        answer(exchange, body);
    }

    private Area find(String code) {
        synchronized (areas) {
            for (Area area : areas) {
                if (area.code.equals(code)) {
                    return area;
                }
            }
        }
        return null;
    }

    private static JsonObject geometry(double lat, double lon) {
        JsonObject geometry = new JsonObject();
        geometry.addProperty("Type", "point");
        geometry.addProperty("Coordinates", lon + "," + lat);
        return geometry;
    }

    private void answer(HttpExchange exchange, JsonObject body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The query's parameters; of those sent with an empty name, the first is kept under "". */
    private Map<String, String> parse(HttpExchange exchange) {
        String rawQuery = exchange.getRequestURI().getRawQuery();
        synchronized (requests) {
            requests.add(exchange.getRequestURI().getPath() + "?" + rawQuery);
        }
        Map<String, String> map = new HashMap<>();
        if (rawQuery == null) {
            return map;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            if (eq >= 0) {
                map.putIfAbsent(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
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

/*
 * Stand-in for the three servers the app talks to, none of which can be reached from here:
 * the stations web service (StationsWebservice: station sync and prices), the press feed
 * (AppWebservice.PATH_NEWS, RSS 2.0) and the geocoder (GeoWebservice: place search).
 * One local HTTP server answers the paths of all three, computing each answer from the request
 * and the data files in stubs/server/data (stations.json, news.json, places.json).
 * Credentials are ignored. One line is printed for each request answered.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ReplacementServer {

    private static final String STATIONS_PATH = "/WebservicesPoolNF/rest/stationService/1";
    private static final String UPDATED_PATH = STATIONS_PATH + "/getUpdatedStations/";
    private static final String PRICES_PATH = STATIONS_PATH + "/getLatestStationPrices";
    private static final String NEWS_PATH = "/portal/de/presse/-/asset_publisher/rwoSpaIzRnSd/rss";
    private static final String SEARCH_PATH = "/search";
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final HttpServer mServer;
    private final ExecutorService mExecutor = Executors.newCachedThreadPool();
    private final long mStartTime = System.currentTimeMillis();
    private final JsonObject mStations;
    private final JsonArray mNews;
    private final JsonArray mPlaces;

    private ReplacementServer(int port, Path dataDir) throws IOException {
        mStations = read(dataDir.resolve("stations.json")).getAsJsonObject();
        mNews = read(dataDir.resolve("news.json")).getAsJsonArray();
        mPlaces = read(dataDir.resolve("places.json")).getAsJsonArray();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.setExecutor(mExecutor);
        mServer.start();
    }

    public static ReplacementServer start(int port) {
        Path dataDir = Paths.get(System.getProperty("stubs.data", "stubs/server/data"));
        try {
            ReplacementServer server = new ReplacementServer(port, dataDir);
            System.out.println("[server] listening on " + server.getUrl() + " (data: " + dataDir.toAbsolutePath() + ")");
            return server;
        } catch (IOException e) {
            throw new IllegalStateException("replacement server could not start", e);
        }
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
        mExecutor.shutdownNow();
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
    }

    private static JsonElement read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> params = new HashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
            String line = exchange.getRequestMethod() + " " + path;
            if (path.startsWith(UPDATED_PATH)) {
                JsonObject answer = updatedStations(path.substring(UPDATED_PATH.length()), Long.parseLong(params.get("updatedSince")));
                send(exchange, 200, "application/json", answer.toString());
                line += " updatedSince=" + params.get("updatedSince") + " -> " + answer.getAsJsonArray("updatedStations").size()
                        + " stations, removed " + answer.getAsJsonArray("stationNumbersToBeRemoved");
            } else if (path.equals(PRICES_PATH)) {
                JsonArray answer = prices(params.get("sstIds"), Integer.parseInt(params.get("oldestPriceDate")),
                        params.get("currency"), Boolean.parseBoolean(params.get("withAveragePrices")));
                send(exchange, 200, "application/json", answer.toString());
                line += " " + params.get("sstIds") + " age=" + params.get("oldestPriceDate") + " currency=" + params.get("currency")
                        + " avg=" + params.get("withAveragePrices") + " -> " + answer.size() + " prices";
            } else if (path.equals(NEWS_PATH)) {
                send(exchange, 200, "application/rss+xml", news());
                line += " -> " + mNews.size() + " news items";
            } else if (path.equals(SEARCH_PATH)) {
                JsonArray answer = search(params.getOrDefault("q", ""));
                send(exchange, 200, "application/json", answer.toString());
                line += " q=" + params.get("q") + " -> " + answer.size() + " places";
            } else {
                send(exchange, 404, "text/plain", "not found");
                line += " -> 404";
            }
            System.out.println("[server] " + line);
        } catch (RuntimeException e) {
            System.out.println("[server] " + exchange.getRequestURI() + " -> 400 " + e);
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    private static void parseForm(String form, Map<String, String> params) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int i = pair.indexOf('=');
            String name = i < 0 ? pair : pair.substring(0, i);
            String value = i < 0 ? "" : pair.substring(i + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Stations of the type changed after updatedSince (seconds), and the ids of those removed after it. */
    private JsonObject updatedStations(String type, long updatedSince) {
        long now = System.currentTimeMillis();
        JsonArray updated = new JsonArray();
        JsonArray removed = new JsonArray();
        for (JsonElement element : mStations.getAsJsonArray(type)) {
            JsonObject station = element.getAsJsonObject();
            if (isRemoved(station, now)) {
                if (removedAt(station) > updatedSince * 1000) {
                    removed.add(station.get("stationId"));
                }
            } else if ((mStartTime - station.get("updatedDaysAgo").getAsLong() * DAY) / 1000 > updatedSince) {
                JsonObject copy = station.deepCopy();
                copy.remove("updatedDaysAgo");
                copy.remove("removedAfterSeconds");
                copy.remove("prices");
                updated.add(copy);
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("stationNumbersToBeRemoved", removed);
        answer.add("updatedStations", updated);
        answer.addProperty("updatedTime", now / 1000);
        return answer;
    }

    private long removedAt(JsonObject station) {
        return mStartTime + station.get("removedAfterSeconds").getAsLong() * 1000;
    }

    private boolean isRemoved(JsonObject station, long now) {
        return station.has("removedAfterSeconds") && removedAt(station) <= now;
    }

    /** The prices of the asked fuel stations within the age limit (days, 0 = none), in EUR or the local currency (SLW). */
    private JsonArray prices(String stationIds, int ageLimit, String currency, boolean withAverages) {
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
        JsonArray answer = new JsonArray();
        for (String id : stationIds.split(",")) {
            JsonObject station = fuelStation(id.trim());
            if (station == null) {
                continue;
            }
            JsonObject country = mStations.getAsJsonObject("countries").getAsJsonObject(station.get("country").getAsString());
            for (JsonElement element : station.getAsJsonArray("prices")) {
                JsonObject price = element.getAsJsonObject();
                int age = price.get("ageDays").getAsInt();
                if (ageLimit > 0 && age > ageLimit) {
                    continue;
                }
                String category = price.get("category").getAsString();
                JsonObject item = new JsonObject();
                item.addProperty("sstId", id.trim());
                item.addProperty("category", category);
                item.addProperty("currency", "EUR".equals(currency) ? "EUR" : country.get("currency").getAsString());
                item.addProperty("unit", price.has("unit") ? price.get("unit").getAsString() : "L");
                // an hour before the start of the day count, a margin that keeps the age in whole days
                item.addProperty("timestamp", format.format(new Date(mStartTime - age * DAY - 60 * 60 * 1000)));
                double gross = inCurrency(price.get("gross").getAsDouble(), country, currency);
                item.addProperty("priceGross", round(gross));
                item.addProperty("priceNet", round(gross / (1 + country.get("vat").getAsDouble())));
                if (withAverages) {
                    double average = average(station.get("country").getAsString(), category, ageLimit, country, currency);
                    item.addProperty("timestampAvg", format.format(new Date()));
                    item.addProperty("priceGrossAvg", round(average));
                    item.addProperty("priceNetAvg", round(average / (1 + country.get("vat").getAsDouble())));
                }
                item.addProperty("priceSource", "Stationsportal");
                answer.add(item);
            }
        }
        return answer;
    }

    private JsonObject fuelStation(String id) {
        for (JsonElement element : mStations.getAsJsonArray("FUELSERVICES")) {
            JsonObject station = element.getAsJsonObject();
            if (station.get("stationId").getAsString().equals(id) && !isRemoved(station, System.currentTimeMillis())) {
                return station;
            }
        }
        return null;
    }

    /** Average gross price of the category over the country's valid stations, within the age limit. */
    private double average(String countryCode, String category, int ageLimit, JsonObject country, String currency) {
        long now = System.currentTimeMillis();
        double sum = 0;
        int count = 0;
        for (JsonElement element : mStations.getAsJsonArray("FUELSERVICES")) {
            JsonObject station = element.getAsJsonObject();
            if (!station.get("country").getAsString().equals(countryCode) || isRemoved(station, now)
                    || station.get("validTill").getAsLong() <= now) {
                continue;
            }
            for (JsonElement p : station.getAsJsonArray("prices")) {
                JsonObject price = p.getAsJsonObject();
                if (price.get("category").getAsString().equals(category)
                        && (ageLimit <= 0 || price.get("ageDays").getAsInt() <= ageLimit)) {
                    sum += inCurrency(price.get("gross").getAsDouble(), country, currency);
                    count++;
                }
            }
        }
        return count == 0 ? 0 : sum / count;
    }

    private static double inCurrency(double localPrice, JsonObject country, String currency) {
        return "EUR".equals(currency) ? localPrice / country.get("eurRate").getAsDouble() : localPrice;
    }

    private static double round(double value) {
        return Math.round(value * 1000) / 1000.0;
    }

    /** RSS 2.0 with the feed's items, newest first as in the data. */
    private String news() {
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssX", Locale.UK);
        SimpleDateFormat rfc822 = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        rfc822.setTimeZone(TimeZone.getTimeZone("GMT"));
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<rss version=\"2.0\"><channel>"
                + "<title>Presse</title><link>http://127.0.0.1/</link><description>Pressemitteilungen</description>\n");
        for (JsonElement element : mNews) {
            JsonObject item = element.getAsJsonObject();
            String date;
            try {
                date = rfc822.format(iso.parse(item.get("date").getAsString()));
            } catch (java.text.ParseException e) {
                throw new IllegalStateException("bad news date " + item.get("date"), e);
            }
            xml.append("<item><title>").append(escape(item.get("title").getAsString()))
                    .append("</title><description>").append(escape(item.get("description").getAsString()))
                    .append("</description><pubDate>").append(date).append("</pubDate></item>\n");
        }
        return xml.append("</channel></rss>\n").toString();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The places whose name contains the query, ignoring case. */
    private JsonArray search(String query) {
        JsonArray answer = new JsonArray();
        for (JsonElement element : mPlaces) {
            String name = element.getAsJsonObject().get("display_name").getAsString().toLowerCase(Locale.ROOT);
            if (!query.trim().isEmpty() && name.contains(query.trim().toLowerCase(Locale.ROOT))) {
                answer.add(element);
            }
        }
        return answer;
    }
}

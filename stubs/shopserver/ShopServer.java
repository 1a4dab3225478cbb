package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the gift shop's server, which can't be had here. It serves the app's requests
 * (the URL strings in src/main/res/values/api.xml) from the catalogue in catalogue.json beside
 * this file: countries, categories, products, FAQ and the update time; it keeps device
 * registrations and push settings, takes orders on its payment page, issues gift coupons and
 * draws placeholder photos.
 *
 * Each country's server URL is this server's address plus the country code. Requests for the
 * shop's fixed host (the country list and the current country) reach it as a plain HTTP proxy
 * (http.proxyHost and http.proxyPort naming it).
 */
public class ShopServer {

    private static final String PAY_PATH = "payment/service.bank_return/";
    private static final int[] PHOTO_COLOURS = {0xE57373, 0x64B5F6, 0x81C784, 0xFFB74D, 0xBA68C8, 0x4DB6AC};

    private final JSONObject catalogue;
    private final String currentCountry;
    private final HttpServer server;
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger nextOrderId = new AtomicInteger(1000);
    private final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private final Map<String, String> registrations = new ConcurrentHashMap<>();
    private final Map<String, String> pushSettings = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, String>> orders = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> coupons = new ConcurrentHashMap<>();

    private ShopServer(int port, String currentCountry) throws IOException, JSONException {
        try (InputStream in = ShopServer.class.getResourceAsStream("catalogue.json")) {
            catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        this.currentCountry = currentCountry;
        JSONArray stored = catalogue.getJSONArray("coupons");
        for (int i = 0; i < stored.length(); i++) {
            JSONObject coupon = stored.getJSONObject(i);
            coupons.put(coupon.getInt("id") + "/" + coupon.getString("secret"), coupon);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server on the loopback address (port 0 takes a free one). A loopback client is
     * told that it is in currentCountry.
     */
    public static ShopServer start(int port, String currentCountry) throws IOException, JSONException {
        return new ShopServer(port, currentCountry);
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** The server URL of a country, as the country list gives it. */
    public String countryUrl(String countryCode) {
        return "http://127.0.0.1:" + port() + "/" + countryCode + "/";
    }

    /** Every request received, as method and URI. */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public String registeredToken(String uid) {
        return registrations.get(uid);
    }

    public String pushSetting(String id) {
        return pushSettings.get(id);
    }

    /** The paid orders with the parameters of their payment page. */
    public List<Map<String, String>> paidOrders() {
        List<Map<String, String>> paid = new ArrayList<>();
        for (Map<String, String> order : orders.values()) {
            if (order.containsKey("coupon")) {
                paid.add(order);
            }
        }
        return paid;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
            route(exchange);
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private void route(HttpExchange exchange) throws Exception {
        if ("CONNECT".equals(exchange.getRequestMethod())) {
            send(exchange, 405, "text/plain", new byte[0]);
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        if (path.equals("/api/countries/")) {
            sendJson(exchange, countries());
            return;
        }
        if (path.equals("/api/current_country/")) {
            boolean loopback = exchange.getRemoteAddress().getAddress().isLoopbackAddress();
            sendJson(exchange, new JSONObject().put("country_code", loopback ? currentCountry : ""));
            return;
        }
        String[] parts = path.split("/", 3);
        if (parts.length < 3 || country(parts[1]) == null) {
            notFound(exchange);
            return;
        }
        String country = parts[1];
        String rest = parts[2];
        if (rest.equals("api/categories/")) {
            sendJson(exchange, catalogue.getJSONArray("categories"));
        } else if (rest.equals("api/products/")) {
            sendJson(exchange, products(query.get("category")));
        } else if (rest.equals("api/faq/")) {
            sendJson(exchange, catalogue.getJSONArray("faq"));
        } else if (rest.equals("api/update_time/")) {
            sendJson(exchange, new JSONObject().put("products_last_update_time",
                    catalogue.getString("products_last_update_time")));
        } else if (rest.equals("api/register/")) {
            registrations.put(query.get("uid"), query.get("token"));
            sendJson(exchange, new JSONObject().put("error", 0));
        } else if (rest.equals("api/push/") && "POST".equals(exchange.getRequestMethod())) {
            Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            pushSettings.put(form.get("id"), form.get("set"));
            sendJson(exchange, new JSONObject().put("error", 0));
        } else if (rest.equals("payment/")) {
            paymentPage(exchange, country, query);
        } else if (rest.equals(PAY_PATH)) {
            bankReturn(exchange, country, query);
        } else if (rest.startsWith("g/")) {
            coupon(exchange, country, rest, query);
        } else if (rest.startsWith("photo/")) {
            photo(exchange, rest);
        } else {
            notFound(exchange);
        }
    }

    private JSONArray countries() throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray countries = catalogue.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            JSONObject country = new JSONObject(countries.getJSONObject(i).toString());
            country.put("url", countryUrl(country.getString("country_code")));
            list.put(country);
        }
        return list;
    }

    private JSONObject country(String code) throws JSONException {
        JSONArray countries = catalogue.getJSONArray("countries");
        for (int i = 0; i < countries.length(); i++) {
            if (countries.getJSONObject(i).getString("country_code").equals(code)) {
                return countries.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONArray products(String category) throws JSONException {
        JSONArray list = new JSONArray();
        JSONArray products = catalogue.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = new JSONObject(products.getJSONObject(i).toString());
            JSONArray categories = (JSONArray) product.remove("categories");
            for (int j = 0; j < categories.length(); j++) {
                if (categories.getString(j).equals(category)) {
                    list.put(product);
                    break;
                }
            }
        }
        return list;
    }

    private JSONObject product(String id) throws JSONException {
        JSONArray products = catalogue.getJSONArray("products");
        for (int i = 0; i < products.length(); i++) {
            if (String.valueOf(products.getJSONObject(i).getInt("product_id")).equals(id)) {
                return products.getJSONObject(i);
            }
        }
        return null;
    }

    private void paymentPage(HttpExchange exchange, String country, Map<String, String> query) throws Exception {
        String uid = query.get("uid");
        JSONObject product = product(query.get("product_id"));
        if (uid == null || !md5(uid + catalogue.getString("salt")).equals(query.get("hash"))) {
            sendHtml(exchange, 403, "Payment refused", "<p>The payment link is not valid.</p>");
            return;
        }
        if (product == null) {
            sendHtml(exchange, 404, "Payment refused", "<p>No such gift.</p>");
            return;
        }
        int orderId = nextOrderId.getAndIncrement();
        Map<String, String> order = new LinkedHashMap<>(query);
        order.put("country", country);
        orders.put(orderId, order);
        String recipient = query.getOrDefault("recipient_phone", "");
        if (recipient.isEmpty()) {
            recipient = query.getOrDefault("recipient_email", "");
        }
        sendHtml(exchange, 200, "Payment",
                "<p>" + escape(product.getString("product_name")) + ": "
                        + String.format("%.2f %s", product.getDouble("product_price"), product.getString("product_currency")) + "</p>"
                        + "<p>To " + escape(query.getOrDefault("recipient_name", "")) + " (" + escape(recipient) + ")</p>"
                        + "<p>From " + escape(query.getOrDefault("organiser_name", "")) + "</p>"
                        + "<p>" + escape(query.getOrDefault("organiser_wishes", "")) + "</p>"
                        + "<p><a id=\"pay\" href=\"" + countryUrl(country) + PAY_PATH + "?order=" + orderId + "\">Pay</a></p>");
    }

    private void bankReturn(HttpExchange exchange, String country, Map<String, String> query) throws Exception {
        Map<String, String> order = query.get("order") != null ? orders.get(Integer.valueOf(query.get("order"))) : null;
        if (order == null || !order.get("country").equals(country)) {
            sendHtml(exchange, 404, "Payment", "<p>No such order.</p>");
            return;
        }
        int orderId = Integer.parseInt(query.get("order"));
        String link;
        synchronized (order) {
            if (!order.containsKey("coupon")) {
                String secret = randomText("abcdefghijklmnopqrstuvwxyz0123456789", 3);
                JSONObject coupon = new JSONObject()
                        .put("id", orderId).put("secret", secret)
                        .put("code", randomText("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 8))
                        .put("product_id", Integer.parseInt(order.get("product_id")))
                        .put("valid_till", LocalDate.now().plusYears(1).toString())
                        .put("used", "0").put("expired", "0");
                coupons.put(orderId + "/" + secret, coupon);
                order.put("coupon", countryUrl(country) + "g/" + orderId + "/" + secret);
            }
            link = order.get("coupon");
        }
        JSONObject product = product(order.get("product_id"));
        String smsText = order.getOrDefault("organiser_name", "") + " gives you " + product.getString("product_name") + ": " + link;
        sendHtml(exchange, 200, "Thank you",
                "<p>Your gift is paid.</p><p><a href=\"" + link + "\">" + escape(link) + "</a></p>"
                        + "<script>if (window.smsData) { smsData.getSmsText(" + JSONObject.quote(String.valueOf(orderId))
                        + ", " + JSONObject.quote(smsText) + "); }</script>");
    }

    private void coupon(HttpExchange exchange, String country, String rest, Map<String, String> query) throws Exception {
        String[] parts = rest.split("/");
        JSONObject coupon = parts.length >= 3 ? coupons.get(parts[1] + "/" + parts[2]) : null;
        if (coupon == null) {
            notFound(exchange);
            return;
        }
        JSONObject product = product(String.valueOf(coupon.getInt("product_id")));
        if ("json".equals(query.get("data_type"))) {
            String root = countryUrl(country);
            sendJson(exchange, new JSONObject()
                    .put("gift_name", product.getString("product_name"))
                    .put("gift_code", coupon.getString("code"))
                    .put("gift_valid_till", coupon.getString("valid_till"))
                    .put("gift_expired", coupon.getString("expired"))
                    .put("gift_used", coupon.getString("used"))
                    .put("gift_image_id", product.getInt("product_image_id"))
                    .put("page_root_path", root.substring(0, root.length() - 1)));
        } else {
            sendHtml(exchange, 200, escape(product.getString("product_name")),
                    "<p>Code: <b>" + coupon.getString("code") + "</b></p><p>Valid till " + coupon.getString("valid_till") + "</p>");
        }
    }

    /** photo/{image id}/{height}x{width}.png or .jpg: a plain PNG of that size. */
    private void photo(HttpExchange exchange, String rest) throws IOException {
        String[] parts = rest.split("/");
        String[] size = parts.length == 3 ? parts[2].replaceAll("\\.(png|jpg)$", "").split("x") : new String[0];
        if (size.length != 2 || !parts[1].matches("\\d+") || !size[0].matches("\\d+") || !size[1].matches("\\d+")) {
            notFound(exchange);
            return;
        }
        int height = Math.max(1, Math.min(1024, Integer.parseInt(size[0])));
        int width = Math.max(1, Math.min(1024, Integer.parseInt(size[1])));
        int imageId = Integer.parseInt(parts[1]);
        send(exchange, 200, "image/png", png(width, height, PHOTO_COLOURS[imageId % PHOTO_COLOURS.length]));
    }

    static byte[] png(int width, int height, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflate = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int x = 0; x < width; x++) {
                row[1 + x * 3] = (byte) (rgb >> 16);
                row[2 + x * 3] = (byte) (rgb >> 8);
                row[3 + x * 3] = (byte) rgb;
            }
            for (int y = 0; y < height; y++) {
                deflate.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2)
                .put((byte) 0).put((byte) 0).put((byte) 0).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        png.write(ByteBuffer.allocate(4).putInt(data.length).array());
        png.write(typeBytes);
        png.write(data);
        png.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    static String md5(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private String randomText(String alphabet, int length) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++) {
            text.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return text.toString();
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return values;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static void notFound(HttpExchange exchange) throws IOException {
        send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
    }

    private static void sendJson(HttpExchange exchange, Object json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendHtml(HttpExchange exchange, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
                + title + "</h1>" + body + "</body></html>";
        send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }
}

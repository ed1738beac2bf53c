// Stand-in for the club's backend API (the server RetrofitClient calls at url_release, and the
// image host at url_uploads): a small local HTTP server on 127.0.0.1, not the real backend.
// State is kept in memory per instance, seeded from /seed.json on the class path.
package uk.co.dortetor.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public class ApiServer {

    public static final int DEFAULT_PORT = 8181;

    private final int requestedPort;
    private HttpServer http;
    private final Map<String, Function<JsonObject, JsonObject>> routes = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private final Seed seed;
    private final Map<String, JsonObject> profiles = new LinkedHashMap<>();
    private final Map<String, String> otacs = new LinkedHashMap<>();
    private final Map<String, JsonObject> instaAccounts = new LinkedHashMap<>();
    private final List<JsonObject> orders = new ArrayList<>();
    private final List<JsonObject> accessCompletions = new ArrayList<>();
    private int nextProfileId = 1;
    private int nextOrderId = 1;
    private int nextAccessId = 1;

    public ApiServer(int port) {
        this.requestedPort = port;
        this.seed = Seed.load("/seed.json");
        routes.put("init", this::init);
        routes.put("np", this::newProfile);
        routes.put("up", this::saveProfile);
        routes.put("dp", this::deleteProfile);
        routes.put("cp", this::points);
        routes.put("cpg", this::points);
        routes.put("ws/bc", this::barcode);
        routes.put("ll", this::locations);
        routes.put("le", body -> events(body, "events"));
        routes.put("lt", body -> events(body, "ticketed"));
        routes.put("tsg", this::openTimes);
        routes.put("ts", this::openTimes);
        routes.put("fl", this::firstLocation);
        routes.put("sfl", this::favouriteLocation);
        routes.put("lv", this::vouchers);
        routes.put("lc", this::menu);
        routes.put("lu", this::upsell);
        routes.put("lp", this::products);
        routes.put("pay/balance/pay", this::payBalance);
        routes.put("pay/stripe/aps.php", this::stripeStart);
        routes.put("pay/stripe/apr.php", this::stripeResult);
        routes.put("pay/ts", this::ticketRequests);
        routes.put("lac", this::accessControls);
        routes.put("vac", this::accessFinish);
        routes.put("ws/i/iu", this::instaLoad);
        routes.put("ws/i/niu", this::instaUpdate);
        routes.put("ws/i/riu", this::instaRemove);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        ApiServer server = new ApiServer(port);
        server.start();
        System.out.println("API stand-in listening on http://127.0.0.1:" + server.getPort() + "/");
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), requestedPort), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public int getPort() {
        return http != null ? http.getAddress().getPort() : requestedPort;
    }

    // ---- accessors for tests (copies, but settings: the live app settings of a customer key, as the club sets them) ----

    public synchronized JsonObject settings(String customerKey) {
        return seed.customer(customerKey).getAsJsonObject("settings");
    }

    public synchronized JsonObject profile(String guid) {
        JsonObject p = profiles.get(guid);
        return p == null ? null : p.deepCopy();
    }

    public synchronized Integer points(String guid) {
        JsonObject p = profiles.get(guid);
        return p == null ? null : p.get("points").getAsInt();
    }

    public synchronized String otac(String guid) {
        return otacs.get(guid);
    }

    public synchronized List<JsonObject> orders() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : orders) copy.add(o.deepCopy());
        return copy;
    }

    public synchronized List<JsonObject> accessCompletions() {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : accessCompletions) copy.add(o.deepCopy());
        return copy;
    }

    public synchronized JsonObject instaAccount(String guid) {
        JsonObject a = instaAccounts.get(guid);
        return a == null ? null : a.deepCopy();
    }

    /** A club's live location entry, as ll lists it: tests change what the club sets. */
    public synchronized JsonObject club(int clubId) {
        return seed.club(String.valueOf(clubId)).getAsJsonObject("location");
    }

    /** Sets a club's ordering window ("HH:mm:ss") and advance order time, as the club would; tests set them for the time of day they run at. */
    public synchronized void setOrderingTimes(int clubId, String start, String end, int advanceMinutes) {
        JsonObject ordering = seed.club(String.valueOf(clubId)).getAsJsonObject("ordering");
        ordering.addProperty("deliverystarttime", start);
        ordering.addProperty("deliveryendtime", end);
        ordering.addProperty("advanceordertime", advanceMinutes);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = exchange.getRequestMethod();
            if ("GET".equals(method) && path.startsWith("uploads/")) {
                byte[] png = seed.image(path.substring("uploads/".length()));
                if (png == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "image/png", png);
                }
                return;
            }
            Function<JsonObject, JsonObject> route = routes.get(path);
            if (route == null || !"POST".equals(method)) {
                sendJson(exchange, 404, error("No such endpoint: " + method + " /" + path));
                return;
            }
            JsonObject body;
            try (InputStream in = exchange.getRequestBody()) {
                JsonElement parsed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
                body = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            } catch (RuntimeException e) {
                sendJson(exchange, 400, error("Malformed JSON body"));
                return;
            }
            JsonObject answer;
            synchronized (this) {
                answer = route.apply(body);
            }
            sendJson(exchange, 200, answer);
        } finally {
            exchange.close();
        }
    }

    private static void sendJson(HttpExchange exchange, int code, JsonObject json) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", new Gson().toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- request helpers ----

    private static String str(JsonObject body, String key) {
        JsonElement e = body.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString().trim() : e.toString();
    }

    private static Integer integer(JsonObject body, String key) {
        try {
            return (int) Double.parseDouble(str(body, key));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "ok");
        return o;
    }

    private static JsonObject error(String text) {
        JsonObject o = new JsonObject();
        o.addProperty("status", "error");
        o.addProperty("error", text);
        o.addProperty("message", text);
        return o;
    }

    /** The customer named by the request's key (customerkey, appkey or key), or null. */
    private JsonObject customer(JsonObject body) {
        for (String k : new String[]{"customerkey", "appkey", "key"}) {
            JsonObject c = seed.customer(str(body, k));
            if (c != null) return c;
        }
        return null;
    }

    private JsonObject member(JsonObject customer, String guid) {
        JsonObject p = profiles.get(guid);
        return p != null && str(p, "customerkey").equals(str(customer, "key")) ? p : null;
    }

    /** A member found by Firebase uid, else by mobile number (the keys the payment bodies carry). */
    private JsonObject memberByUidOrMobile(JsonObject customer, String uid, String mobile) {
        for (JsonObject p : profiles.values()) {
            if (!str(p, "customerkey").equals(str(customer, "key"))) continue;
            if (!uid.isEmpty() ? uid.equals(str(p, "uid")) : !mobile.isEmpty() && mobile.equals(str(p, "mobilenumber"))) {
                return p;
            }
        }
        return null;
    }

    // ---- start-up and profile ----

    private JsonObject init(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject answer = customer.getAsJsonObject("settings").deepCopy();
        answer.addProperty("status", "ok");
        answer.addProperty("validuser", member(customer, str(body, "userid")) != null);
        return answer;
    }

    private static final String[] PROFILE_FIELDS = {"firstname", "lastname", "mobilenumber", "dob",
            "addressline1", "addressline2", "addressline3", "posttown", "postcode"};

    private JsonObject newProfile(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        if (str(body, "firstname").isEmpty() || str(body, "lastname").isEmpty()) {
            return error("First and last name are required");
        }
        JsonObject p = memberByUidOrMobile(customer, str(body, "uid"), str(body, "mobilenumber"));
        if (p == null) {
            p = new JsonObject();
            p.addProperty("guid", UUID.randomUUID().toString());
            p.addProperty("profileid", nextProfileId);
            p.addProperty("customernumber", String.valueOf(100000 + nextProfileId));
            nextProfileId++;
            p.addProperty("customerkey", str(customer, "key"));
            p.addProperty("uid", str(body, "uid"));
            p.addProperty("points", customer.get("welcomepoints").getAsInt());
            profiles.put(str(p, "guid"), p);
        }
        for (String f : PROFILE_FIELDS) {
            if (body.has(f)) p.addProperty(f, str(body, f));
        }
        JsonObject answer = ok();
        answer.addProperty("profileid", str(p, "profileid"));
        answer.addProperty("guid", str(p, "guid"));
        answer.addProperty("customernumber", str(p, "customernumber"));
        return answer;
    }

    private JsonObject saveProfile(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject p = member(customer, str(body, "uid"));
        if (p == null) return error("Unknown user");
        if (str(body, "firstname").isEmpty() || str(body, "lastname").isEmpty()) {
            return error("First and last name are required");
        }
        for (String f : PROFILE_FIELDS) {
            if (body.has(f)) p.addProperty(f, str(body, f));
        }
        return ok();
    }

    private JsonObject deleteProfile(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        String guid = str(body, "uid");
        if (member(customer, guid) == null) return error("Unknown user");
        profiles.remove(guid);
        otacs.remove(guid);
        instaAccounts.remove(guid);
        return ok();
    }

    // ---- points and codes ----

    private JsonObject points(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject p = member(customer, str(body, "userid"));
        if (p == null) return error("Unknown user");
        JsonObject answer = ok();
        answer.addProperty("points", p.get("points").getAsInt());
        addGroup(answer, p.get("points").getAsInt());
        return answer;
    }

    private void addGroup(JsonObject answer, int points) {
        JsonObject group = seed.group(points);
        answer.addProperty("grouporoffer", group.get("grouporoffer").getAsBoolean());
        answer.addProperty("grouporoffername", str(group, "name"));
        answer.add("discountamount", group.get("discountamount"));
        answer.add("discountpercentage", group.get("discountpercentage"));
    }

    private JsonObject barcode(JsonObject body) {
        String guid = str(body, "uid");
        if (!profiles.containsKey(guid)) return error("Unknown user");
        String previous = otacs.get(guid);
        String code;
        do {
            code = String.format("%08d", random.nextInt(100_000_000));
        } while (code.equals(previous));
        otacs.put(guid, code);
        JsonObject answer = ok();
        answer.addProperty("otac", code);
        answer.addProperty("message", "");
        return answer;
    }

    // ---- clubs ----

    private JsonObject locations(JsonObject body) {
        JsonObject answer = customer(body) == null ? error("Unknown customer key") : ok();
        JsonArray clubs = new JsonArray();
        if (customer(body) != null) {
            for (JsonObject club : seed.clubs()) clubs.add(club.getAsJsonObject("location").deepCopy());
        }
        answer.add("Clubs", clubs);
        return answer;
    }

    /** le: the club's events; lt: its ticketed events. */
    private JsonObject events(JsonObject body, String section) {
        if (customer(body) == null) return error("Unknown customer key");
        JsonObject club = seed.club(str(body, "locationid"));
        JsonObject answer = club == null ? error("Unknown location") : ok();
        answer.add("events", club == null ? new JsonArray() : club.getAsJsonArray(section).deepCopy());
        return answer;
    }

    private JsonObject openTimes(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject club = seed.club(str(body, "locationid"));
        if (club == null) return error("Unknown location");
        JsonObject answer = club.getAsJsonObject("ordering").deepCopy();
        JsonObject location = club.getAsJsonObject("location");
        answer.add("lat", location.get("Latitude"));
        answer.add("long", location.get("Longitude"));
        JsonObject p = member(customer, str(body, "userid"));
        addGroup(answer, p == null ? 0 : p.get("points").getAsInt());
        answer.addProperty("status", "ok");
        return answer;
    }

    private JsonObject firstLocation(JsonObject body) {
        JsonObject p = profiles.get(str(body, "gid"));
        if (p == null) return error("Unknown user");
        if (seed.club(str(body, "lid")) == null) return error("Unknown location");
        if (!p.has("firstlocation")) p.addProperty("firstlocation", integer(body, "lid"));
        JsonObject answer = ok();
        answer.addProperty("userid", str(p, "guid"));
        answer.addProperty("mobilenumber", str(p, "mobilenumber"));
        answer.addProperty("customerkey", str(p, "customerkey"));
        return answer;
    }

    private JsonObject favouriteLocation(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject p = member(customer, str(body, "userid"));
        if (p == null) return error("Unknown user");
        if (seed.club(str(body, "locationid")) == null) return error("Unknown location");
        p.addProperty("favouritelocation", integer(body, "locationid"));
        return ok();
    }

    private JsonObject vouchers(JsonObject body) {
        if (customer(body) == null) return error("Unknown customer key");
        JsonObject club = seed.club(str(body, "locationid"));
        JsonObject answer = ok();
        answer.add("voucher", club == null ? new JsonArray() : club.getAsJsonArray("vouchers").deepCopy());
        return answer;
    }

    // ---- menus ----

    private JsonObject menu(JsonObject body) {
        if (customer(body) == null) return error("Unknown customer key");
        JsonObject club = seed.club(str(body, "locationid"));
        JsonArray menu = new JsonArray();
        if (club != null) {
            for (JsonElement e : club.getAsJsonArray("menu")) {
                JsonObject category = e.getAsJsonObject().deepCopy();
                category.remove("products");
                for (JsonElement sub : category.getAsJsonArray("submenu")) sub.getAsJsonObject().remove("products");
                menu.add(category);
            }
        }
        JsonObject answer = club == null ? error("Unknown location") : ok();
        answer.add("menu", menu);
        return answer;
    }

    private JsonObject upsell(JsonObject body) {
        if (customer(body) == null) return error("Unknown customer key");
        JsonObject club = seed.club(str(body, "locationid"));
        if (club == null) return error("Unknown location");
        JsonObject answer = ok();
        JsonObject upsell = club.getAsJsonObject("upsell");
        answer.addProperty("name", upsell == null ? "" : str(upsell, "name"));
        answer.addProperty("altmodtext0", upsell == null ? "" : str(upsell, "altmodtext0"));
        answer.add("products", upsell == null ? new JsonArray() : upsell.getAsJsonArray("products").deepCopy());
        return answer;
    }

    /** lp: the products of one category or sub-category (categoryid) of the club. */
    private JsonObject products(JsonObject body) {
        if (customer(body) == null) return error("Unknown customer key");
        JsonObject club = seed.club(str(body, "locationid"));
        JsonObject category = club == null ? null : seed.category(club, str(body, "categoryid"));
        if (category == null) return error("Unknown category");
        JsonObject answer = ok();
        answer.addProperty("name", str(category, "name"));
        answer.addProperty("altmodtext0", str(category, "AltModText0"));
        answer.add("products", category.getAsJsonArray("products").deepCopy());
        return answer;
    }

    // ---- payments ----

    /** The sale total in pence, or -1 when it is not a non-negative amount. */
    private static int totalPence(JsonObject body) {
        try {
            double pounds = Double.parseDouble(str(body, "total").replace(',', '.'));
            return pounds < 0 || Double.isNaN(pounds) ? -1 : (int) Math.round(pounds * 100);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private JsonObject newOrder(JsonObject body, JsonObject customer, JsonObject member, int pence, String state) {
        JsonObject order = new JsonObject();
        int id = nextOrderId++;
        order.addProperty("orderId", id);
        order.addProperty("orderReference", String.format("ORD-%05d", 10000 + id));
        order.addProperty("customerkey", str(customer, "key"));
        order.addProperty("guid", member == null ? "" : str(member, "guid"));
        order.addProperty("orderKey", str(body, "orderKey"));
        order.addProperty("paymentMethod", str(body, "paymentMethod"));
        order.addProperty("site", str(body, "site"));
        order.add("deliveryOption", body.get("deliveryOption"));
        order.addProperty("deliverytime", str(body, "deliverytime"));
        order.addProperty("total", pence);
        order.addProperty("state", state);
        order.add("items", body.has("order") ? body.get("order").deepCopy() : new JsonArray());
        orders.add(order);
        return order;
    }

    private JsonObject payBalance(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject p = member(customer, str(body, "userid"));
        if (p == null) p = memberByUidOrMobile(customer, str(body, "uid"), str(body, "mobilenumber"));
        if (p == null) return error("Unknown user");
        int pence = totalPence(body);
        if (pence < 0) return error("Invalid total");
        int balance = p.get("points").getAsInt();
        if (pence > balance) return error("Not enough balance");
        p.addProperty("points", balance - pence);
        JsonObject order = newOrder(body, customer, p, pence, "paid");
        JsonObject answer = ok();
        answer.add("orderReference", order.get("orderReference"));
        answer.add("orderId", order.get("orderId"));
        answer.add("points", p.get("points"));
        return answer;
    }

    private JsonObject stripeStart(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        int pence = totalPence(body);
        if (pence < 0) return error("Invalid total");
        JsonObject member = memberByUidOrMobile(customer, str(body, "uid"), str(body, "mobilenumber"));
        JsonObject order = newOrder(body, customer, member, pence, "pending");
        // The secret only copies the shape of a Stripe PaymentIntent client secret; no such
        // PaymentIntent exists at Stripe, so Stripe would reject it if the app confirmed a card
        // payment with it.
        String secret = "pi_" + order.get("orderId").getAsInt() + "_secret_" + Long.toHexString(random.nextLong());
        order.addProperty("clientSecret", secret);
        JsonObject answer = ok();
        answer.addProperty("clientSecret", secret);
        answer.add("orderRef", order.get("orderReference"));
        answer.add("orderId", order.get("orderId"));
        return answer;
    }

    /** The card processor cannot be reached from here: a payment is never "Authorised". */
    private JsonObject stripeResult(JsonObject body) {
        if (customer(body) == null) return error("Unknown customer key");
        Integer id = integer(body, "orderId");
        for (JsonObject order : orders) {
            if (id != null && order.get("orderId").getAsInt() == id && "pending".equals(str(order, "state"))) {
                order.addProperty("state", "failed");
                JsonObject answer = error("The card processor cannot be reached");
                answer.addProperty("resultCode", "Error");
                return answer;
            }
        }
        JsonObject answer = error("Unknown pending order");
        answer.addProperty("resultCode", "Refused");
        return answer;
    }

    /** pay/ts: keeps each ticket's requested information with the order (orderid, else the user's last order). */
    private JsonObject ticketRequests(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject p = member(customer, str(body, "userid"));
        if (p == null) return error("Unknown user");
        if (!body.has("Events") || !body.get("Events").isJsonArray()) return error("No events");
        Integer id = integer(body, "orderid");
        JsonObject target = null;
        for (JsonObject order : orders) {
            boolean mine = str(order, "guid").equals(str(p, "guid"));
            if (id != null && id > 0 ? order.get("orderId").getAsInt() == id : mine && "paid".equals(str(order, "state"))) {
                target = order;
            }
        }
        if (target == null) return error("Unknown order");
        target.addProperty("locationid", str(body, "locationid"));
        target.add("requests", body.get("Events").deepCopy());
        return ok();
    }

    // ---- access control ----

    private JsonObject accessControls(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject club = seed.club(str(body, "locationid"));
        JsonArray pages = new JsonArray();
        if (club != null) {
            JsonObject p = member(customer, str(body, "userid"));
            boolean valid = p != null && accessValid(p, club);
            for (JsonElement e : club.getAsJsonArray("accesscontrol")) {
                JsonObject entry = e.getAsJsonObject().deepCopy();
                entry.addProperty("Valid", valid);
                pages.add(entry);
            }
        }
        JsonObject answer = club == null ? error("Unknown location") : ok();
        answer.add("accesscontrols", pages);
        return answer;
    }

    private boolean accessValid(JsonObject member, JsonObject club) {
        long days = club.get("accessvaliddays").getAsLong();
        int clubId = club.getAsJsonObject("location").get("ID").getAsInt();
        for (JsonObject c : accessCompletions) {
            boolean same = str(c, "guid").equals(str(member, "guid"))
                    || (!str(member, "uid").isEmpty() && str(c, "uid").equals(str(member, "uid")));
            if (same && c.get("clubid").getAsInt() == clubId
                    && System.currentTimeMillis() - c.get("time").getAsLong() < days * 86_400_000L) {
                return true;
            }
        }
        return false;
    }

    private JsonObject accessFinish(JsonObject body) {
        JsonObject customer = customer(body);
        JsonObject failed = customer == null ? error("Unknown customer key") : null;
        JsonObject club = seed.club(str(body, "locationid"));
        if (failed == null && club == null) failed = error("Unknown location");
        if (failed == null && (!body.has("accesscontrol") || !body.get("accesscontrol").isJsonArray()
                || body.getAsJsonArray("accesscontrol").size() == 0)) {
            failed = error("No access control pages");
        }
        if (failed != null) {
            failed.addProperty("accessid", 0);
            return failed;
        }
        JsonObject p = member(customer, str(body, "userid"));
        if (p == null) p = memberByUidOrMobile(customer, str(body, "uid"), "");
        JsonObject completion = new JsonObject();
        completion.addProperty("accessid", nextAccessId++);
        completion.addProperty("uid", str(body, "uid"));
        completion.addProperty("guid", p == null ? "" : str(p, "guid"));
        completion.addProperty("clubid", club.getAsJsonObject("location").get("ID").getAsInt());
        completion.addProperty("accesspageid", str(body, "accesspageid"));
        completion.addProperty("time", System.currentTimeMillis());
        completion.add("pages", body.get("accesscontrol").deepCopy());
        accessCompletions.add(completion);
        JsonObject answer = ok();
        answer.add("accessid", completion.get("accessid"));
        return answer;
    }

    // ---- Instagram influence ----

    private JsonObject instaLoad(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject p = member(customer, str(body, "userid"));
        if (p == null) return error("Unknown user");
        JsonObject club = seed.club(str(body, "locationid"));
        if (club == null) return error("Unknown location");
        JsonObject insta = club.getAsJsonObject("insta");
        JsonObject account = instaAccounts.get(str(p, "guid"));
        int followers = account == null ? 0 : account.get("followerCount").getAsInt();
        JsonObject answer = ok();
        for (String k : new String[]{"clientId", "clientSecret", "redirectUri", "mention"}) {
            answer.addProperty(k, str(insta, k));
        }
        answer.add("vouchers", insta.getAsJsonArray("vouchers").deepCopy());
        answer.addProperty("userName", account == null ? "" : str(account, "userName"));
        answer.addProperty("followerCount", followers);
        JsonObject category = null;
        for (JsonElement e : insta.getAsJsonArray("categories")) {
            if (e.getAsJsonObject().get("minfollowers").getAsInt() <= followers) category = e.getAsJsonObject();
        }
        answer.addProperty("categoryName", category == null ? "" : str(category, "name"));
        answer.addProperty("categoryDescription", category == null ? "" : str(category, "description"));
        answer.addProperty("approved", account != null && account.get("approved").getAsBoolean());
        return answer;
    }

    private JsonObject instaUpdate(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject p = member(customer, str(body, "userid"));
        if (p == null) return error("Unknown user");
        String name = str(body, "username");
        boolean hasCount = !str(body, "followercount").isEmpty();
        Integer count = integer(body, "followercount");
        if (hasCount && (count == null || count < 0)) return error("Invalid follower count");
        if (name.isEmpty() && !hasCount) return error("No account name or follower count");
        JsonObject club = seed.club(str(body, "locationid"));
        JsonObject account = instaAccounts.get(str(p, "guid"));
        if (account == null) {
            if (name.isEmpty()) return error("No Instagram account connected");
            account = new JsonObject();
            account.addProperty("followerCount", 0);
            account.addProperty("approved", false);
            instaAccounts.put(str(p, "guid"), account);
        }
        if (!name.isEmpty()) account.addProperty("userName", name);
        if (hasCount) {
            account.addProperty("followerCount", count);
            boolean auto = club != null && club.getAsJsonObject("insta").get("autoapprove").getAsBoolean();
            account.addProperty("approved", auto && count > 0);
        }
        if (club != null) account.addProperty("locationid", club.getAsJsonObject("location").get("ID").getAsInt());
        return ok();
    }

    private JsonObject instaRemove(JsonObject body) {
        JsonObject customer = customer(body);
        if (customer == null) return error("Unknown customer key");
        JsonObject p = member(customer, str(body, "userid"));
        if (p == null) return error("Unknown user");
        if (instaAccounts.remove(str(p, "guid")) == null) return error("No Instagram account connected");
        return ok();
    }
}

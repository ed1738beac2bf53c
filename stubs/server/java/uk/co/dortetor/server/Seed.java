// Stand-in for the club backend's database (part of the API stand-in, not the real backend): the
// seed JSON read once per server, with the defaults the app's models need filled in, plus the
// solid-colour PNGs served under /uploads/<app_slug>/.
package uk.co.dortetor.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

class Seed {

    private static final DateTimeFormatter EVENT_DATE = DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US);
    /** A price below -0.1 pounds is read by the app as "this measure is not sold". */
    private static final int NO_MEASURE = -100;

    private final JsonObject root;

    private Seed(JsonObject root) {
        this.root = root;
    }

    static Seed load(String resource) {
        try (InputStream in = Seed.class.getResourceAsStream(resource)) {
            if (in == null) throw new IllegalStateException("Seed " + resource + " is not on the class path");
            Seed seed = new Seed(JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject());
            seed.normalise();
            return seed;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    JsonObject customer(String key) {
        for (JsonElement e : root.getAsJsonArray("customers")) {
            if (e.getAsJsonObject().get("key").getAsString().equals(key)) return e.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> clubs() {
        List<JsonObject> clubs = new ArrayList<>();
        for (JsonElement e : root.getAsJsonArray("clubs")) clubs.add(e.getAsJsonObject());
        return clubs;
    }

    /** A club by its ID or its EposID (the app sends either, depending on the screen). */
    JsonObject club(String id) {
        for (JsonObject club : clubs()) {
            JsonObject location = club.getAsJsonObject("location");
            if (location.get("ID").getAsString().equals(id) || location.get("EposID").getAsString().equals(id)) {
                return club;
            }
        }
        return null;
    }

    /** A category or sub-category of the club's menu, by id. */
    JsonObject category(JsonObject club, String id) {
        for (JsonElement e : club.getAsJsonArray("menu")) {
            JsonObject category = e.getAsJsonObject();
            if (category.get("id").getAsString().equals(id)) return category;
            for (JsonElement sub : category.getAsJsonArray("submenu")) {
                if (sub.getAsJsonObject().get("id").getAsString().equals(id)) return sub.getAsJsonObject();
            }
        }
        return null;
    }

    /** The points group of a balance: the one with the highest minpoints not above it. */
    JsonObject group(int points) {
        JsonObject best = null;
        for (JsonElement e : root.getAsJsonArray("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (g.get("minpoints").getAsInt() <= points
                    && (best == null || g.get("minpoints").getAsInt() > best.get("minpoints").getAsInt())) {
                best = g;
            }
        }
        return best;
    }

    /** A small solid PNG for "<slug>/<path>" of a known customer, coloured from the seed's images. */
    byte[] image(String slugAndPath) {
        int slash = slugAndPath.indexOf('/');
        if (slash < 1 || slash == slugAndPath.length() - 1) return null;
        boolean known = false;
        for (JsonElement e : root.getAsJsonArray("customers")) {
            known |= e.getAsJsonObject().get("slug").getAsString().equals(slugAndPath.substring(0, slash));
        }
        if (!known) return null;
        String path = slugAndPath.substring(slash + 1);
        JsonObject images = root.getAsJsonObject("images");
        Color colour = images.has(path) ? Color.decode(images.get(path).getAsString())
                : new Color(0x808080 | (path.hashCode() & 0x3f3f3f));
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) image.setRGB(x, y, colour.getRGB());
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    // ---- defaults the app's models need (they unbox most fields) ----

    private void normalise() {
        for (JsonObject club : clubs()) {
            String clubName = club.getAsJsonObject("location").get("Name").getAsString();
            String site = club.getAsJsonObject("location").get("EposID").getAsString();
            for (String section : new String[]{"events", "ticketed", "menu", "vouchers", "accesscontrol"}) {
                if (!club.has(section)) club.add(section, new JsonArray());
            }
            for (String section : new String[]{"events", "ticketed"}) {
                for (JsonElement e : club.getAsJsonArray(section)) event(e.getAsJsonObject(), clubName, site);
            }
            for (JsonElement e : club.getAsJsonArray("menu")) {
                JsonObject category = e.getAsJsonObject();
                if (!category.has("submenu")) category.add("submenu", new JsonArray());
                products(category, site);
                for (JsonElement sub : category.getAsJsonArray("submenu")) products(sub.getAsJsonObject(), site);
            }
            if (club.has("upsell")) products(club.getAsJsonObject("upsell"), site);
            for (JsonElement e : club.getAsJsonArray("accesscontrol")) {
                JsonObject entry = e.getAsJsonObject();
                fill(entry, "ImageRequired", false);
                fill(entry, "Text", "");
                fill(entry, "ImageURL", "");
            }
        }
    }

    private static void event(JsonObject event, String clubName, String site) {
        if (event.has("DaysAhead")) {
            event.addProperty("Date", LocalDate.now().plusDays(event.get("DaysAhead").getAsLong()).format(EVENT_DATE));
            event.remove("DaysAhead");
        }
        fill(event, "Date", "");
        fill(event, "StartTime", "");
        fill(event, "Description", "");
        fill(event, "ImageURL", "");
        fill(event, "LocationName", clubName);
        fill(event, "EventDateType", 0);
        fill(event, "EventDateDay", 1);
        if (!event.has("Tickets")) return;
        for (JsonElement e : event.getAsJsonArray("Tickets")) {
            JsonObject ticket = e.getAsJsonObject();
            for (String flag : new String[]{"RentryAllowed", "RequestName", "RequestNameRequired", "RequestDate",
                    "RequestDateRequired", "RequestCheck", "RequestCheckRequired"}) {
                fill(ticket, flag, false);
            }
            for (String text : new String[]{"RequestNameString", "RequestDateString", "RequestCheckString",
                    "TicketExpiryDate", "TermsURL"}) {
                fill(ticket, text, "");
            }
            fill(ticket, "MaxPerCustomer", 10);
            fill(ticket, "MaxPerEvent", 500);
            fill(ticket, "TicketsSold", 0);
            fill(ticket, "TicketExpiryType", 0);
            fill(ticket, "TicketExpiryScans", 1);
            fill(ticket, "TicketExpiryDays", 0);
            product(ticket.getAsJsonObject("PLU"), site);
        }
    }

    private static void products(JsonObject holder, String site) {
        if (!holder.has("products")) holder.add("products", new JsonArray());
        for (JsonElement e : holder.getAsJsonArray("products")) product(e.getAsJsonObject(), site);
    }

    /** A Product: JSON-text fields (allergens, listplus, options) as the model keeps them. */
    private static void product(JsonObject product, String site) {
        prices(product, NO_MEASURE);
        fill(product, "shortdesc", "");
        fill(product, "site", site);
        fill(product, "webcategory", "");
        fill(product, "altmodtext1", "");
        fill(product, "altmodtext2", "");
        fill(product, "selectiveitemiser", 0);
        for (String q : new String[]{"qty1", "qty2", "qty3", "qty4"}) fill(product, q, "1");
        JsonElement groups = product.has("listplus") ? product.get("listplus") : new JsonArray();
        if (groups.isJsonArray()) {
            int index = 0;
            for (JsonElement g : groups.getAsJsonArray()) {
                JsonObject group = g.getAsJsonObject();
                fill(group, "index", index++);
                fill(group, "minimum", 0);
                fill(group, "maximum", 1);
                fill(group, "priceshift", 0);
                fill(group, "pricelevel", 1);
                fill(group, "forcezeroprice", false);
                fill(group, "windowesc", false);
                for (JsonElement plu : group.getAsJsonArray("plus")) {
                    JsonObject choice = plu.getAsJsonObject();
                    prices(choice, choice.get("price").getAsInt());
                    fill(choice, "nested", false);
                    fill(choice, "selectiveitemiser", 0);
                    if (!choice.has("allergens")) choice.add("allergens", new JsonArray());
                }
            }
            product.addProperty("listplus", groups.toString());
        }
        for (String text : new String[]{"allergens", "options"}) {
            JsonElement value = product.has(text) ? product.get(text) : new JsonArray();
            if (!value.isJsonPrimitive()) product.addProperty(text, value.toString());
        }
    }

    /** All 27 price columns: price2/price3 default to otherMeasures, level n to the base column. */
    private static void prices(JsonObject item, int otherMeasures) {
        fill(item, "price2", otherMeasures);
        fill(item, "price3", otherMeasures);
        for (int level = 2; level <= 9; level++) {
            fill(item, "pricel" + level, item.get("price").getAsInt());
            fill(item, "price2l" + level, item.get("price2").getAsInt());
            fill(item, "price3l" + level, item.get("price3").getAsInt());
        }
    }

    private static void fill(JsonObject o, String key, Object value) {
        if (o.has(key) && !o.get(key).isJsonNull()) return;
        if (value instanceof Boolean) o.addProperty(key, (Boolean) value);
        else if (value instanceof Number) o.addProperty(key, (Number) value);
        else o.addProperty(key, String.valueOf(value));
    }
}

package uk.co.dortetor.ordering;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.robolectric.RuntimeEnvironment;

import uk.co.dortetor.Host;
import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Sale;

/** What the ordering tests share: a registered member at an order club, basket rows, and reading the screen. */
final class Shop {
    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(app().getString(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    static String key(int id) {
        return app().getString(id);
    }

    /** The @Before of every ordering test: the stand-ins started, preferences and Firebase emptied. */
    static void reset() throws Exception {
        Host.start();
        prefs().edit().clear().commit();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.getInstance().signOut();
    }

    /** A new member (np: 5000 points, the Gold group, 10% off) stored as registration does, at table 7 of a club. */
    static String member(int clubId, int eposId, String clubName, int priceLevel) throws Exception {
        String uid = "uid-" + UUID.randomUUID();
        String mobile = "+4477" + (10000000 + (int) (Math.random() * 89999999));
        JsonObject body = new JsonObject();
        body.addProperty("customerkey", key(R.string.app_key));
        body.addProperty("firstname", "Ada");
        body.addProperty("lastname", "Lovelace");
        body.addProperty("uid", uid);
        body.addProperty("mobilenumber", mobile);
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/np").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        String guid;
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            guid = JsonParser.parseReader(in).getAsJsonObject().get("guid").getAsString();
        }
        prefs().edit()
                .putString(key(R.string.preference_guid_def), guid)
                .putString(key(R.string.preference_mAuth_uid), uid)
                .putString(key(R.string.preference_mobile_number_def), mobile)
                .putString(key(R.string.preference_first_name_def), "Ada")
                .putString(key(R.string.preference_last_name_def), "Lovelace")
                .putString(key(R.string.preference_delivery_collection_time),
                        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")))
                .putString(key(R.string.preference_selected_service_type), key(R.string.str_tableservice))
                .putInt(key(R.string.preference_order_delivery_option_id), 1)
                .putBoolean(key(R.string.preference_order_delivery_option_set), true)
                .putInt(key(R.string.preference_order_table), 7)
                .commit();
        club(clubId, eposId, clubName, priceLevel);
        return guid;
    }

    /** The order club as the venue choice (ID, EposID, name) and its tsg answer (price level) store it. */
    static void club(int clubId, int eposId, String clubName, int priceLevel) {
        prefs().edit()
                .putInt(key(R.string.preference_order_club_id), clubId)
                .putInt(key(R.string.preference_order_club_touch_id), eposId)
                .putString(key(R.string.preference_order_club_name), clubName)
                .putInt(key(R.string.preference_order_club_price_level), priceLevel)
                .commit();
    }

    /** A basket row as the menu's product picker makes it (prices in pence; unit = the price charged). */
    static Sale row(String name, String record, String measure, int unit, int quantity, boolean condiment, int minValue) {
        Sale s = new Sale();
        s.setName(name);
        s.setRecord(record);
        s.setSaleMeasure(measure);
        s.setPrice(unit);
        s.setSalePriceShift(1);
        s.setSaleQuantity(quantity);
        s.setPriceLevel(1);
        s.setCondiment(condiment);
        s.setMinValue(minValue);
        s.setAllergens("[]");
        return s;
    }

    /** The basket as the menu hands it on: bundle extra with basket, category, price level. */
    static Intent basketIntent(List<Sale> rows, int categoryId, int priceLevel) {
        Intent intent = new Intent(app(), BasketActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("basket", new ArrayList<>(rows));
        bundle.putSerializable("categories", new ArrayList<>());
        bundle.putInt("categoryid", categoryId);
        bundle.putInt("categoryindex", 0);
        bundle.putInt("pricelevel", priceLevel);
        intent.putExtra("bundle", bundle);
        return intent;
    }

    @SuppressWarnings("unchecked")
    static ArrayList<Sale> basketOf(Intent intent) {
        return (ArrayList<Sale>) intent.getBundleExtra("bundle").getSerializable("basket");
    }

    static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Whether a Snackbar with this text is now in the activity's window. */
    static boolean snackbar(Activity a, int text) {
        return find(a.getWindow().getDecorView(), v -> v.getId() == com.google.android.material.R.id.snackbar_text
                && a.getString(text).contentEquals(((TextView) v).getText())) != null;
    }

    /** Row position's view as the list's adapter draws it. */
    static View rowView(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Clicks the list row at position (header rows counted), as a tap would. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
        Host.idleUntil(() -> true);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /** The first view in v's tree that matches. */
    @SuppressWarnings("unchecked")
    static <T extends View> T find(View v, java.util.function.Predicate<View> match) {
        if (match.test(v)) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), match);
                if (found != null) return found;
            }
        }
        return null;
    }
}

package uk.co.dortetor.ordering;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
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
import org.robolectric.shadows.ShadowDialog;

import uk.co.dortetor.Host;
import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Sale;

/** What the ordering tests share: a registered member at an order club, basket rows, and reading the screen. */
final class Shop {
    static final String KEY = "illuminati-test-key";

    private Shop() {
    }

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

    /**
     * A new member (np, 5000 welcome points: the Gold group, 10% off) with the preferences
     * registration stores, ordering table service at club ID/EposID as the venue choice and tsg
     * store them. Returns the guid.
     */
    static String member(int clubId, int eposId, String clubName, int priceLevel) throws Exception {
        String uid = "uid-" + UUID.randomUUID();
        String mobile = "+4477" + (10000000 + (int) (Math.random() * 89999999));
        JsonObject body = new JsonObject();
        body.addProperty("customerkey", KEY);
        body.addProperty("firstname", "Ada");
        body.addProperty("lastname", "Lovelace");
        body.addProperty("uid", uid);
        body.addProperty("mobilenumber", mobile);
        JsonObject answer = post("np", body);
        String guid = answer.get("guid").getAsString();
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

    static JsonObject post(String path, JsonObject body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + Host.PORT + "/" + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** A basket row as the menu's product picker makes it (prices in pence; unit = the price charged). */
    static Sale row(String name, String record, String measure, int unit, int quantity, boolean condiment, int minValue) {
        Sale s = new Sale();
        s.setName(name);
        s.setRecord(record);
        s.setSaleMeasure(measure);
        s.setPrice(unit);
        s.setPrice2(unit);
        s.setPrice3(unit);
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
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** The texts of the Snackbars now in the activity's window. */
    static List<String> snackbars(Activity a) {
        List<String> texts = new ArrayList<>();
        collect(a.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View v, List<String> texts) {
        if (v.getId() == com.google.android.material.R.id.snackbar_text) {
            texts.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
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

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Class<?> c = o.getClass();
        while (c != null) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (T) f.get(o);
            } catch (NoSuchFieldException e) {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Drops the activities started so far from the shared queue of started intents. */
    static void drainStarted(Activity a) {
        while (shadowOf(a).getNextStartedActivity() != null) {
            // drained
        }
    }
}

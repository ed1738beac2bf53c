package uk.co.dortetor.ordering;

import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Sale;

/** What the ordering tests share: a registered member at an order club, basket rows, and reading the screen. */
public final class Shop {
    /** A new member (np: 5000 points, the Gold group, 10% off) stored as registration does, at table 7 of a club. */
    static String member(int clubId, int eposId, String clubName, int priceLevel) throws Exception {
        String guid = Phone.member("Ada", "Lovelace");
        prefs().edit()
                .putString(string(R.string.preference_delivery_collection_time),
                        LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm")))
                .putString(string(R.string.preference_selected_service_type), string(R.string.str_tableservice))
                .putInt(string(R.string.preference_order_delivery_option_id), 1)
                .putBoolean(string(R.string.preference_order_delivery_option_set), true)
                .putInt(string(R.string.preference_order_table), 7)
                .commit();
        club(clubId, eposId, clubName, priceLevel);
        return guid;
    }

    /** The order club as the venue choice (ID, EposID, name) and its tsg answer (price level) store it. */
    static void club(int clubId, int eposId, String clubName, int priceLevel) {
        prefs().edit()
                .putInt(string(R.string.preference_order_club_id), clubId)
                .putInt(string(R.string.preference_order_club_touch_id), eposId)
                .putString(string(R.string.preference_order_club_name), clubName)
                .putInt(string(R.string.preference_order_club_price_level), priceLevel)
                .commit();
    }

    /** A basket row as the menu's product picker makes it (prices in pence; unit = the price charged). */
    public static Sale row(String name, String record, String measure, int unit, int quantity, boolean condiment, int minValue) {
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
    public static Intent basketIntent(List<Sale> rows, int categoryId, int priceLevel) {
        Intent intent = Phone.intentFor(BasketActivity.class);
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

    /** Clicks the list row at position (header rows counted), as a tap would. */
    static void tapRow(ListView list, int position) {
        list.performItemClick(Phone.rowView(list, position), position, list.getAdapter().getItemId(position));
        Host.idleUntil(() -> true);
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }
}

/*
 * Robolectric tests of the ordering-mode and table screens, run after setUp chooses Shoreditch on
 * the drawer's venue screen. The mode list shows only the modes the club offers. Picking
 * Collection stores option id 3 and moves on to the delivery time screen. The table list starts at
 * the stored first table, or at 1 when none is stored. When opened from the basket with
 * ReturnToBasket, a tap stores the table and sends the basket's gift message and category back to
 * BasketActivity.
 */
package uk.co.dortetor.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.dortetor.Phone.intentFor;
import static uk.co.dortetor.Phone.next;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;

import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.choose.ChooseDeliveryOptionActivity;
import uk.co.dortetor.activity.choose.ChooseTableActivity;
import uk.co.dortetor.activity.delivery.DeliveryTimeActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Sale;

/** Ordering mode and table, for the venue chosen on the drawer's screen (Shoreditch: tables 5-10, no delivery). */
@RunWith(RobolectricTestRunner.class)
public class OrderModeTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        Venue.chooseVenue("Illuminati Shoreditch");
    }

    @Test
    public void modesAreTheClubsOffersAndCollectionAsksForATime() throws Exception {
        ChooseDeliveryOptionActivity modes = Phone.open(ChooseDeliveryOptionActivity.class);
        ListView list = modes.findViewById(R.id.which_deliveryoption);
        // Only two modes are listed: Shoreditch offers no delivery.
        assertEquals(Arrays.asList("Table Service", "Collection"), Venue.rows(list));

        Venue.tapRow(list, "Collection");
        // Collection is stored as option id 3 before the time screen opens.
        assertEquals(3, prefs().getInt(string(R.string.preference_order_delivery_option_id), 0));
        next(modes, DeliveryTimeActivity.class);
    }

    @Test
    public void withNoStoredFirstTableTheTablesStartAtOne() throws Exception {
        prefs().edit().remove(string(R.string.preference_order_club_tables_start)).commit();
        ChooseTableActivity tables = Phone.open(ChooseTableActivity.class);
        List<String> rows = Venue.rows(tables.findViewById(R.id.which_table));
        // With no first table stored, the list counts from 1, giving ten rows up to the same last
        // table, 10.
        assertEquals(10, rows.size());
        assertEquals("Table 1", rows.get(0));
    }

    @Test
    public void tableChosenForTheBasketIsStoredAndTheBasketReturns() throws Exception {
        // The bundle mirrors what the basket sends: the return flag, an empty basket, a gift
        // message and a category id. The last two must come back unchanged.
        Bundle fromBasket = new Bundle();
        fromBasket.putBoolean("ReturnToBasket", true);
        fromBasket.putSerializable("basket", new ArrayList<Sale>());
        fromBasket.putString("gift_message", "Happy birthday");
        fromBasket.putInt("categoryid", 2001);
        ChooseTableActivity tables = Host.launch(intentFor(ChooseTableActivity.class).putExtra("bundle", fromBasket));
        ListView list = tables.findViewById(R.id.which_table);
        // The list starts at Shoreditch's stored first table, 5, and ends at 10.
        assertEquals(Arrays.asList("Table 5", "Table 6", "Table 7", "Table 8", "Table 9", "Table 10"), Venue.rows(list));

        Venue.tapRow(list, "Table 7");
        // The tapped table's number is stored along with its set flag before the basket is started
        // again.
        assertEquals(7, prefs().getInt(string(R.string.preference_order_table), 0));
        assertTrue(prefs().getBoolean(string(R.string.preference_order_table_set), false));
        Bundle back = next(tables, BasketActivity.class).getBundleExtra("bundle");
        assertEquals("Happy birthday", back.getString("gift_message"));
        assertEquals(2001, back.getInt("categoryid"));
    }
}

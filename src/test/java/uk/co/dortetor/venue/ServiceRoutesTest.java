/*
 * Drives the table-service, collection and delivery routes under Robolectric one screen at a time.
 * Each test opens a route, passes the screen and the class it expects next to next, and launches
 * the returned intent with Host.launch to reach the following screen. Venue's helpers tap the club
 * and table lists and answer dialogs. Each choice is then read back from the shared preferences,
 * which setUp resets before switching on all three services.
 */
package uk.co.dortetor.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.next;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.DatePicker;
import android.widget.ListView;

import java.time.LocalDate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.DobActivity;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.choose.ChooseTableActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.orderoptions.OrderOptionsActivity;
import uk.co.dortetor.activity.selection.SelectCollectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.activity.selection.SelectTableServiceActivity;
import uk.co.dortetor.illuminaticlub.R;

/** The drawer's service routes: table service (Dob, venue, table or click and collect), delivery, collection. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRoutesTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
        // the app's settings as init stores them
        prefs().edit().putBoolean(string(R.string.preference_enable_tableservice), true)
                .putBoolean(string(R.string.preference_enable_clickcollect), true)
                .putBoolean(string(R.string.preference_enable_delivery), true).commit();
    }

    @Test
    public void tableServiceAsksTheDobThenTheVenueThenATable() throws Exception {
        // Requiring a date of birth makes the table-service route start DobActivity first, as the
        // next line checks.
        prefs().edit().putBoolean(string(R.string.preference_dob_required), true).commit();
        SelectTableServiceActivity route = Phone.open(SelectTableServiceActivity.class);
        DobActivity dob = Host.launch(next(route, DobActivity.class));
        ((DatePicker) dob.findViewById(R.id.dob_Picker)).updateDate(LocalDate.now().getYear() - 30, 0, 15);
        // The date set just above is 15 January thirty years back, since DatePicker counts months
        // from 0; after Next the Dob screen returns to the table-service route.
        Phone.click(dob, "Next");

        route = Host.launch(next(dob, SelectTableServiceActivity.class));
        Intent venue = next(route, ChooseLocationActivity.class);
        // The venue screen gets a ReturnToTable flag in its bundle extra, and after a club is
        // confirmed it starts SelectTableServiceActivity again, as the steps below check.
        assertTrue(venue.getBundleExtra("bundle").getBoolean("ReturnToTable"));
        ChooseLocationActivity venues = Host.launch(venue);
        ListView clubs = venues.findViewById(R.id.which_club);
        // Waits on the looper until all four clubs have loaded; a false result fails the test.
        assertTrue(Host.idleUntil(() -> clubs.getAdapter().getCount() == 4));
        Venue.tapRow(clubs, "Illuminati Soho");
        // Idling lets the confirmation dialog show before its positive button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).runOneTask(); // "Yes"
        // the route reads the club's settings (tsg) at once, so it is started only when they are stored
        assertNull(shadowOf(venues).peekNextStartedActivity());
        Intent back = next(venues, SelectTableServiceActivity.class);
        // Confirming also stores the table-service flag and finishes the venue screen.
        assertTrue(prefs().getBoolean(string(R.string.preference_table_service), false));
        assertTrue(venues.isFinishing());
        route = Host.launch(back);

        // Soho offers table service and click and collect: the user picks
        OrderOptionsActivity options = Host.launch(next(route, OrderOptionsActivity.class));
        options.findViewById(R.id.btn_table_service).performClick();
        // Choosing table service on the options screen stores the str_tableservice text as the
        // selected service type, then opens the table list.
        assertEquals(string(R.string.str_tableservice), prefs().getString(string(R.string.preference_selected_service_type), ""));
        ChooseTableActivity tables = Host.launch(next(options, ChooseTableActivity.class));
        ListView list = tables.findViewById(R.id.which_table);
        // Soho's list has 20 tables; tapping "Table 4" stores 4 as the order table, marks it set
        // and goes on to the menu.
        assertEquals(20, list.getAdapter().getCount());
        Venue.tapRow(list, "Table 4");
        assertEquals(4, prefs().getInt(string(R.string.preference_order_table), 0));
        assertTrue(prefs().getBoolean(string(R.string.preference_order_table_set), false));
        next(tables, MenuCategoryActivity.class);
    }

    @Test
    public void collectionAndDeliveryFollowTheClubsOwnOffers() throws Exception {
        Venue.chooseVenue("Illuminati Shoreditch"); // collection, no delivery

        next(Phone.open(SelectCollectActivity.class), MenuCategoryActivity.class);
        // Collection stores delivery option 3, named Collection, and goes straight to the menu.
        assertEquals(3, prefs().getInt(string(R.string.preference_order_delivery_option_id), 0));
        assertEquals("Collection", prefs().getString(string(R.string.preference_order_delivery_option_name), ""));

        // Shoreditch offers no delivery, so that route goes home and leaves option 3 from the
        // collection step in place.
        next(Phone.open(SelectDeliveryActivity.class), HomeActivity.class);
        assertEquals(3, prefs().getInt(string(R.string.preference_order_delivery_option_id), 0));
    }

    @Test
    public void clubWithoutAnyServiceSendsEachRouteHome() throws Exception {
        Venue.chooseVenue("Illuminati Camden");

        SelectTableServiceActivity route = Phone.open(SelectTableServiceActivity.class);
        // For a club with no service, table service shows this message, and once its positive
        // button is pressed the route starts HomeActivity.
        Dialog noService = Venue.dialog();
        assertEquals("Sorry, no service available right now!", Venue.message(noService));
        Venue.positive(noService);
        next(route, HomeActivity.class);

        // Delivery and collection go home too; no dialog is checked for them.
        next(Phone.open(SelectDeliveryActivity.class), HomeActivity.class);
        next(Phone.open(SelectCollectActivity.class), HomeActivity.class);
    }
}

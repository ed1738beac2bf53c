/*
 * Robolectric tests of delivery ordering from Leith. The deliveryTime helper sets the club's
 * window and an advance time from Venue.minutesUntil, so the first slot falls at a chosen hour. It
 * then chooses Leith and opens the delivery time screen from SelectDeliveryActivity. The first
 * test follows the whole path: pick a slot, enter an address whose geocoded point lies inside the
 * radius, reach the menu, and pay a basket from the balance. It then checks that the server
 * received a delivery order at that time. The other tests cover a time past the window, a window
 * already closed, and an address outside the radius. tearDown stops the geocoding after every
 * test.
 */
package uk.co.dortetor.venue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.next;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.BasketActivity;
import uk.co.dortetor.activity.ConfirmActivity;
import uk.co.dortetor.activity.choose.ChooseLocationActivity;
import uk.co.dortetor.activity.delivery.DeliveryAddressActivity;
import uk.co.dortetor.activity.delivery.DeliveryTimeActivity;
import uk.co.dortetor.activity.menu.MenuCategoryActivity;
import uk.co.dortetor.activity.selection.SelectActivity;
import uk.co.dortetor.activity.selection.SelectDeliveryActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.ordering.Shop;

/**
 * Delivery from Leith (window 09:00-22:00, radius 3 miles). Each test sets the club's advance order time so that
 * the earliest delivery falls at a chosen time of day, whatever the time the test runs at.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTest {

    @Before
    public void setUp() throws Exception {
        Phone.reset();
    }

    @After
    public void tearDown() throws Exception {
        // Stops the geocoding that a test set up, so it cannot carry over into the next test.
        Venue.stopGeocoding();
    }

    private DeliveryTimeActivity deliveryTime(int earliestHour) throws Exception {
        // earliestHour sets the first slot: 10 gives slots from 10:00, while 23 falls after the
        // 22:00 close.
        Host.start().setOrderingTimes(14, "09:00:00", "22:00:00", Venue.minutesUntil(earliestHour));
        Venue.chooseVenue("Illuminati Leith");
        Intent time = next(Phone.open(SelectDeliveryActivity.class), DeliveryTimeActivity.class);
        // The time screen must be started with ReturnToMenu set in its bundle, the route that here
        // ends at the menu after the address.
        assertTrue(time.getBundleExtra("bundle").getBoolean("ReturnToMenu"));
        return Host.launch(time);
    }

    private static NumberPicker spinner(DeliveryTimeActivity time, String name) {
        // Hour and minute are NumberPickers inside the app's dt_time_pick view, found by the
        // platform's own hour and minute ids.
        return time.findViewById(R.id.dt_time_pick).findViewById(Resources.getSystem().getIdentifier(name, "id", "android"));
    }

    /**
     * Fills the three address fields and taps the button labelled Confirm address.
     */
    private static void type(DeliveryAddressActivity address, String line1, String town, String postcode) {
        Phone.type(address, R.id.da_edit_address_line_1, line1);
        Phone.type(address, R.id.da_edit_address_posttown, town);
        Phone.type(address, R.id.da_edit_address_postcode, postcode);
        Phone.click(address, "Confirm address");
    }

    @Test
    public void deliverySlotThenAddressInsideTheRadiusThenTheMenuAndABasketSentAsDelivery() throws Exception {
        // The returned guid is used at the end to pick this member's order out of the server's
        // orders.
        String guid = Phone.member("Ada", "Lovelace");
        prefs().edit()   // as an earlier click & collect order left them
                .putString(string(R.string.preference_selected_service_type), string(R.string.str_clickandcollect))
                .putString(string(R.string.preference_selected_collect_time), "09:30").commit();
        // The click-and-collect values stored above must not leak into this order. deliveryOption
        // 2 at the end confirms that they do not.
        DeliveryTimeActivity time = deliveryTime(10);
        NumberPicker hours = spinner(time, "hour");
        NumberPicker minutes = spinner(time, "minute");
        assertTrue("no slots", Host.idleUntil(() -> hours.getDisplayedValues() != null));
        // With the first slot at 10 and the close at 22:00, the hours run from 10 to 22, thirteen
        // values, and the minutes step by ten.
        assertEquals(Arrays.asList("10", "11", "12", "13", "14", "15", "16", "17", "18", "19", "20", "21", "22"),
                Arrays.asList(hours.getDisplayedValues()));
        assertEquals(Arrays.asList("00", "10", "20", "30", "40", "50"), Arrays.asList(minutes.getDisplayedValues()));
        // Picker values index the displayed arrays: hour index 2 is 12 and minute index 3 is 30,
        // giving 12:30.
        hours.setValue(2);
        minutes.setValue(3);
        Phone.click(time, "Select time");
        // The time is stored as date-time text ending in T12:30, with a separate flag marking it
        // as set.
        assertTrue(prefs().getString(string(R.string.preference_delivery_collection_time), "").endsWith("T12:30"));
        assertTrue(prefs().getBoolean(string(R.string.preference_delivery_collection_time_set), false));

        // Bernard Street is mapped to a point inside Leith's 3-mile radius, so the address is
        // accepted.
        Venue.geocoding(Collections.singletonMap("Bernard Street", new double[]{55.9750, -3.1690}));
        DeliveryAddressActivity address = Host.launch(next(time, DeliveryAddressActivity.class));
        type(address, "10 Bernard Street", "Edinburgh", "EH6 6PP");
        next(address, MenuCategoryActivity.class);
        assertEquals("10 Bernard Street", prefs().getString(string(R.string.preference_delivery_address_line_1), ""));
        assertEquals("EH6 6PP", prefs().getString(string(R.string.preference_delivery_address_postcode), ""));
        assertTrue(prefs().getBoolean(string(R.string.preference_delivery_address_set), false));

        // A one-line basket built with the Shop helpers is enough here. Only the delivery header
        // and the payment are checked.
        BasketActivity basket = Host.launch(Shop.basketIntent(Collections.singletonList(
                Shop.row("Mojito", "2002", "", 950, 1, false, -1)), 1001, 1));
        assertEquals(View.VISIBLE, basket.findViewById(R.id.options_title).getVisibility());
        // The header joins the service, the club and the chosen time, then the address lines
        // separated by commas.
        assertEquals("Delivery from Illuminati Leith (at 12:30) to 10 Bernard Street, Edinburgh, EH6 6PP",
                Phone.text(basket, R.id.options_title));
        // The preparation-time view is hidden for this delivery basket.
        assertEquals(View.GONE, basket.findViewById(R.id.order_preparation_time).getVisibility());
        // The balance must have loaded before the pay button is tapped.
        assertTrue(Host.idleUntil(() -> Phone.text(basket, R.id.balancepay_button).contains("£50.00")));
        basket.findViewById(R.id.balancepay_button).performClick();
        next(basket, ConfirmActivity.class);
        JsonObject order = Host.start().orders().stream()
                .filter(o -> guid.equals(o.get("guid").getAsString())).findFirst().get();
        // The order goes out as delivery option 2, and its delivery time ends with the chosen
        // 12:30, set off by a space rather than a T.
        assertEquals(2, order.get("deliveryOption").getAsInt());
        assertTrue(order.get("deliverytime").getAsString().endsWith(" 12:30"));
    }

    @Test
    public void aTimeAfterTheWindowIsSavedAsItsLastSlot() throws Exception {
        DeliveryTimeActivity time = deliveryTime(10);
        NumberPicker hours = spinner(time, "hour");
        assertTrue("no slots", Host.idleUntil(() -> hours.getDisplayedValues() != null));
        // Hour index 12 is 22 and minute index 5 is 50, so the pick is 22:50, past the close. It
        // is saved as 22:00, the window's last slot.
        hours.setValue(12);
        spinner(time, "minute").setValue(5);
        Phone.click(time, "Select time");
        assertTrue(prefs().getString(string(R.string.preference_delivery_collection_time), "").endsWith("T22:00"));
    }

    @Test
    public void closedWindowSaysSoAndReturnsToTheOrderingHub() throws Exception {
        // With the first slot at 23:00, after the 22:00 close, the screen opens straight into the
        // closed-window dialog.
        DeliveryTimeActivity time = deliveryTime(23);
        Dialog closed = Venue.dialog();
        assertEquals(string(R.string.error_delivery_ended), Venue.message(closed));
        Venue.positive(closed);
        // Confirming the dialog leaves the delivery-option flag false. The default of true makes a
        // missing key fail.
        assertFalse(prefs().getBoolean(string(R.string.preference_order_delivery_option_set), true));

        // The hub is built through a controller, started with the intent the time screen sent, so
        // its lifecycle can be driven below.
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class, next(time, SelectActivity.class)).setup();
        SelectActivity hub = controller.get();
        Intent venues = next(hub, ChooseLocationActivity.class);
        // The venue list is opened with deliveryoptionroute set, marking it as part of the
        // delivery-option route.
        assertTrue(venues.getBundleExtra("bundle").getBoolean("deliveryoptionroute"));
        // Back from the venue list, the hub stays open for the member to use.
        controller.pause().stop().restart().start().resume();
        // After the lifecycle round trip nothing new is started, so the hub does not open the
        // venue list again.
        assertNull(shadowOf(hub).getNextStartedActivity());
    }

    @Test
    public void addressOutsideTheRadiusIsRefused() throws Exception {
        Venue.chooseVenue("Illuminati Leith");
        // George Square is mapped to a point in Glasgow, far outside Leith's 3-mile radius.
        Venue.geocoding(Collections.singletonMap("George Square", new double[]{55.8611, -4.2502}));
        // The address screen is opened directly with ReturnToMenu, with no time chosen first.
        DeliveryAddressActivity address = Host.launch(Venue.screen(DeliveryAddressActivity.class, "ReturnToMenu"));
        type(address, "1 George Square", "Glasgow", "G2 1DU");

        TextView text = Venue.dialog().findViewById(R.id.dm_error_text);
        // The error is the resource text followed by a space, the club's radius of 3 and miles.
        assertEquals(string(R.string.error_outside_delivery_radius) + " 3 miles.", text.getText().toString());
        assertFalse(prefs().getBoolean(string(R.string.preference_delivery_address_set), false));
        // A refused address stores nothing and opens no next screen.
        assertNull(shadowOf(address).getNextStartedActivity());
    }
}

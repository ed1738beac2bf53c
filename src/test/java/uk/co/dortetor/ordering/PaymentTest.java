/*
 * Robolectric tests of BasketActivity's payment paths: Google Pay when the wallet reports it is
 * not ready, and paying from the member's points balance, both accepted and refused. Phone.reset
 * returns the ApiServer that the tests keep to read points and orders, while firebaseOrders reads
 * orders/<guid> through Phone.snapshot. Each test checks both stores: nothing written when payment
 * fails, and one record with matching reference and key when it succeeds.
 */
package uk.co.dortetor.ordering;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.showsSnackbar;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.ordering.Shop.basketIntent;
import static uk.co.dortetor.ordering.Shop.member;
import static uk.co.dortetor.ordering.Shop.row;

import android.content.Intent;
import android.view.View;

import com.google.firebase.database.DataSnapshot;
import com.google.gson.JsonObject;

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
import uk.co.dortetor.activity.ConfirmActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.Sale;
import uk.co.dortetor.server.ApiServer;

/** Google Pay (the wallet not ready, billing unpaid) and paying from the points balance. */
@RunWith(RobolectricTestRunner.class)
public class PaymentTest {

    /**
     * Set in setUp and used to read the member's points and the orders it received.
     */
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
    }

    @Test
    public void withTheWalletNotReadyGooglePayStaysHiddenAndNothingIsPaid() throws Exception {
        String guid = member(11, 1, "Illuminati Soho", 1);
        List<Sale> rows = Arrays.asList(row("Mojito", "2002", "", 950, 1, false, -1));
        // One Mojito row in category 1001 at price level 1.
        BasketActivity basket = Host.launch(basketIntent(rows, 1001, 1));
        assertTrue(Host.idleUntil(() -> showsSnackbar(basket, R.string.text_no_gpay)));
        assertEquals(View.GONE, basket.findViewById(R.id.gpay_button).getVisibility());

        // The basket's quick checkout goes straight to Google Pay: the wallet answers unpaid.
        Intent quick = basketIntent(rows, 1001, 1);
        // getBundleExtra returns the intent's own bundle, so these puts change the intent launched
        // next; "paywithGpay" is the string "true", not a boolean.
        quick.getBundleExtra("bundle").putBoolean("quickCheckout", true);
        quick.getBundleExtra("bundle").putString("paywithGpay", "true");
        BasketActivity paying = Host.launch(quick);
        // The wait's result is ignored; the next line asserts the outcome.
        Host.idleUntil(() -> paying.findViewById(R.id.basket_progressBar).getVisibility() == View.GONE);
        assertEquals(View.GONE, paying.findViewById(R.id.basket_progressBar).getVisibility());
        // No next started activity means no confirmation screen was opened.
        assertNull(shadowOf(paying).getNextStartedActivity());
        assertFalse(paying.isFinishing());
        assertTrue(ordersOf(guid).isEmpty());
        assertTrue(firebaseOrders(guid).isEmpty());
    }

    @Test
    public void payingFromTheBalanceDeductsItRecordsTheOrderAndConfirmsTheReference() throws Exception {
        String guid = member(11, 1, "Illuminati Soho", 1);
        BasketActivity basket = Host.launch(basketIntent(Arrays.asList(row("Espresso Martini", "2001", "", 1100, 1, false, -1)), 1001, 1));
        // Shop.member gives 5000 points, shown as £50.00.
        assertTrue(Host.idleUntil(() -> text(basket, R.id.balancepay_button).contains("£50.00")));
        assertEquals("£9.90", text(basket, R.id.total_amount)); // Gold: 10% off

        basket.findViewById(R.id.balancepay_button).performClick();
        Intent confirm = Phone.next(basket, ConfirmActivity.class);
        String reference = confirm.getBundleExtra("bundle").getString("orderRef");

        // 1100 pence less 10% is 990, so 5000 points become 4010.
        assertEquals(Integer.valueOf(5000 - 990), server.points(guid));
        List<JsonObject> orders = ordersOf(guid);
        assertEquals(1, orders.size());
        assertEquals(reference, orders.get(0).get("orderReference").getAsString());
        List<DataSnapshot> recorded = firebaseOrders(guid);
        assertEquals(1, recorded.size());
        assertEquals(reference, recorded.get(0).child("reference").getValue(String.class));
        assertEquals("9.90", recorded.get(0).child("total").getValue(String.class));
        // The server's orderKey equals the Firebase child key, tying both records to one order.
        assertEquals(orders.get(0).get("orderKey").getAsString(), recorded.get(0).getKey());

        ConfirmActivity confirmation = Host.launch(confirm);
        assertEquals("Your order reference is " + reference, text(confirmation, R.id.confirm_charge));
    }

    @Test
    public void aTotalAboveTheBalanceIsRefused() throws Exception {
        String guid = member(11, 1, "Illuminati Soho", 1);
        // 6500 pence less 10% is 5850, above the 5000-point balance.
        BasketActivity basket = Host.launch(basketIntent(Arrays.asList(row("Vintage Champagne", "2301", "", 6500, 1, false, -1)), 1003, 1));
        assertTrue(Host.idleUntil(() -> text(basket, R.id.balancepay_button).contains("£50.00")));

        basket.findViewById(R.id.balancepay_button).performClick();
        assertTrue(Host.idleUntil(() -> showsSnackbar(basket, R.string.error_not_enough_balance)));
        assertNull(shadowOf(basket).getNextStartedActivity());
        // The refused payment leaves the balance at 5000.
        assertEquals(Integer.valueOf(5000), server.points(guid));
        assertTrue(ordersOf(guid).isEmpty());
        assertTrue(firebaseOrders(guid).isEmpty());
    }

    /**
     * The server's order list may hold any member's orders, so it is filtered by the "guid" field.
     */
    private List<JsonObject> ordersOf(String guid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject o : server.orders()) {
            if (guid.equals(o.get("guid").getAsString())) mine.add(o);
        }
        return mine;
    }

    /** The children of orders/&lt;guid&gt; in the database stand-in. */
    static List<DataSnapshot> firebaseOrders(String guid) {
        List<DataSnapshot> children = new ArrayList<>();
        // getChildren yields an Iterable, so its children are copied into a list for counting and
        // indexing.
        Phone.snapshot("orders/" + guid).getChildren().forEach(children::add);
        return children;
    }
}

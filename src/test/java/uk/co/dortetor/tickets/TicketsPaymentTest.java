/*
 * Robolectric tests of paying for tickets from the member's points balance. The first test walks
 * an order from end to end. It picks a ticket, fills the required date-of-birth request, sees the
 * basket and pays with the balance. It then checks the confirmation, the server helper's order and
 * points, the order stored under tickets/<guid>, and the My tickets list. The second test takes a
 * basket above the £50.00 balance and checks that it is refused, with nothing charged, recorded or
 * opened. basketBalanceShown runs before every tap on the pay button, because the button's balance
 * text appears only after the balance arrives.
 */
package uk.co.dortetor.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.follow;
import static uk.co.dortetor.Phone.read;
import static uk.co.dortetor.Phone.row;
import static uk.co.dortetor.Phone.snackbar;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.tap;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.tickets.Shop.add;
import static uk.co.dortetor.tickets.Shop.event;
import static uk.co.dortetor.tickets.Shop.list;
import static uk.co.dortetor.tickets.Shop.member;
import static uk.co.dortetor.tickets.Shop.server;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.TicketsConfirmActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsUpcomingFragment;
import uk.co.dortetor.activity.tickets.TicketsBasketActivity;
import uk.co.dortetor.activity.tickets.TicketsDetailActivity;
import uk.co.dortetor.activity.tickets.TicketsDetailRequsetInfoActivity;
import uk.co.dortetor.illuminaticlub.R;

/** The basket, paid from the points balance, recorded by the server and in the database, then My tickets. */
@RunWith(RobolectricTestRunner.class)
public class TicketsPaymentTest {

    /**
     * Waits until the balance button shows the expected text and then returns it, so a tap cannot
     * land before the balance has loaded. If the text never appears, the assertion fails with the
     * message given.
     */
    private static View basketBalanceShown(TicketsBasketActivity basket, String text) {
        Button pay = basket.findViewById(R.id.balancepay_button);
        assertTrue("no balance from cpg", Host.idleUntil(() -> pay.getText().toString().equals(text)));
        return pay;
    }

    @Test
    public void paidFromBalanceTheOrderIsKeptWithItsRequestsAndShownUnderMyTickets() throws Exception {
        // The returned guid is what the test later uses to find this member's order on the server
        // and the path of the stored order.
        String guid = member(11, "Illuminati Soho", 1);
        TicketsDetailActivity detail = event("Jazz Brunch");
        add(detail, "Brunch seat", 1);
        tap(detail.findViewById(R.id.btn_book_tickets));
        TicketsDetailRequsetInfoActivity info = follow(detail, TicketsDetailRequsetInfoActivity.class);
        View r = row(info.findViewById(R.id.rv_tickets_request_info), 0);
        assertEquals("Date of birth *", text(r, R.id.txt_requested_date));
        tap(r.findViewById(R.id.etxt_requested_date_string));
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 4 is May, and the field below reads
        // 12/05/1990.
        picker.updateDate(1990, 4, 12);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        // The row is looked up again, so the assertion checks the view as it stands after the date
        // was set.
        r = row(info.findViewById(R.id.rv_tickets_request_info), 0);
        assertEquals("12/05/1990", text(r, R.id.etxt_requested_date_string));
        // Ticking the request's checkbox is what later reaches the server as RequestCheck true.
        r.findViewById(R.id.chk_box_requst_check).performClick();
        tap(info.findViewById(R.id.btn_next));

        TicketsBasketActivity basket = follow(info, TicketsBasketActivity.class);
        assertEquals("£ 35.00", text(basket, R.id.total_amount));
        View pay = basketBalanceShown(basket, "Buy using balance (£50.00)");
        // Only the balance route is offered here: the gpay_button view is not visible.
        assertNotEquals(View.VISIBLE, basket.findViewById(R.id.gpay_button).getVisibility());
        tap(pay);

        TicketsConfirmActivity confirm = follow(basket, TicketsConfirmActivity.class);
        JsonObject order = null;
        // Finds this member's order among all the orders the server holds. If several match, the
        // last one is kept.
        for (JsonObject o : server.orders()) {
            if (o.get("guid").getAsString().equals(guid)) order = o;
        }
        String reference = order.get("orderReference").getAsString();
        // The confirmation text is the order_reference_id string, with its %1$s placeholder
        // replaced by the reference the server returned.
        assertEquals(string(R.string.order_reference_id).replace("%1$s", reference),
                text(confirm, R.id.confirm_charge));
        // The server's figures are in pence. The 5000 points the refusal test starts with, minus
        // 3500 for this £35.00 order, leaves 1500.
        assertEquals(Integer.valueOf(1500), server.points(guid));
        assertEquals(3500, order.get("total").getAsInt());
        // The order nests its data as requests, then Tickets, then Requests. ID 911 is the chosen
        // ticket type as the server knows it.
        JsonObject ticket = order.getAsJsonArray("requests").get(0).getAsJsonObject().getAsJsonArray("Tickets").get(0).getAsJsonObject();
        assertEquals(911, ticket.get("ID").getAsInt());
        JsonObject request = ticket.getAsJsonArray("Requests").get(0).getAsJsonObject();
        assertEquals("12/05/1990", request.get("RequestDate").getAsString());
        assertTrue(request.get("RequestCheck").getAsBoolean());

        // read returns the node at tickets/<guid> as a map with one entry per order. There must be
        // exactly one, holding the reference, the total as two-decimal text, and the event name.
        Map<?, ?> orders = (Map<?, ?>) read("tickets/" + guid);
        assertEquals(1, orders.size());
        Map<?, ?> stored = (Map<?, ?>) orders.values().iterator().next();
        assertEquals(reference, stored.get("reference"));
        assertEquals("35.00", stored.get("total"));
        assertEquals("Jazz Brunch", stored.get("eventName"));

        Phone.click(confirm, "Track order");
        MyTicketsActivity mine = follow(confirm, MyTicketsActivity.class);
        // The upcoming list fills in asynchronously, and list returns null until it exists, so the
        // test waits before reading its first row.
        assertTrue(Host.idleUntil(() -> list(mine, MyTicketsUpcomingFragment.class, 1) != null));
        assertEquals("Jazz Brunch", text(row(list(mine, MyTicketsUpcomingFragment.class, 1), 0), R.id.txt_event_name));
    }

    @Test
    public void aBalanceTooSmallIsRefused() throws Exception {
        String guid = member(11, "Illuminati Soho", 1);
        TicketsDetailActivity detail = event("New Year Ball");
        // Six Early Bird tickets at £10.00 each come to £60.00, which is more than the £50.00
        // balance.
        add(detail, "Early Bird", 6);
        tap(detail.findViewById(R.id.btn_book_tickets));
        TicketsBasketActivity basket = follow(detail, TicketsBasketActivity.class);
        assertEquals("£ 60.00", text(basket, R.id.total_amount));
        tap(basketBalanceShown(basket, "Buy using balance (£50.00)"));

        // After the refusal, the snackbar shows the not-enough-balance text, the points stay at
        // 5000, and the server holds no order for this guid. Nothing is stored under
        // tickets/<guid>, and no next screen starts.
        assertEquals(string(R.string.error_not_enough_balance), snackbar(basket));
        assertEquals(Integer.valueOf(5000), server.points(guid));
        assertTrue(server.orders().stream().noneMatch(o -> o.get("guid").getAsString().equals(guid)));
        assertNull(read("tickets/" + guid));
        assertNull(shadowOf(basket).getNextStartedActivity());
    }
}

/*
 * Robolectric tests that drive the ticket screens as a member would. The first goes from My
 * tickets through the drawer's Tickets item to the club's event list, checks both rows, and opens
 * the second event's detail. The second opens an event's detail directly and checks the per-type
 * prices and the running total as quantities change. Each test first sets up its member at a club
 * with the shop helper's member call. Screens reached by a tap are picked up with follow, which
 * takes the activity that the previous screen started.
 */
package uk.co.dortetor.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.follow;
import static uk.co.dortetor.Phone.row;
import static uk.co.dortetor.Phone.snackbar;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.tap;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.tickets.Shop.add;
import static uk.co.dortetor.tickets.Shop.event;
import static uk.co.dortetor.tickets.Shop.member;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.tickets.TicketsDetailActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.Event;

/** The ticketed events of the order club, and picking quantities priced at the club's level. */
@RunWith(RobolectricTestRunner.class)
public class TicketsBrowseTest {

    @Test
    public void drawerListsTheOrderClubsTicketedEventsAndATapOpensOne() throws Exception {
        member(11, "Illuminati Soho", 1);
        MyTicketsActivity myTickets = Phone.open(MyTicketsActivity.class);
        NavigationView nav = myTickets.findViewById(R.id.my_tickets_tabs_nav_view);
        // The Tickets screen is reached only through the drawer menu's action, so the next line
        // has to follow the activity that this action started.
        nav.getMenu().performIdentifierAction(R.id.action_ticket, 0);
        TicketsActivity list = follow(myTickets, TicketsActivity.class);

        assertEquals("Tickets for Illuminati Soho", text(list, R.id.txt_upcoming_events));
        RecyclerView rv = list.findViewById(R.id.rv_tickets);
        View ball = row(rv, 0);
        // Exactly two events are listed: the ball in row 0 and the brunch in row 1, so the order
        // of the rows is part of what is checked.
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("New Year Ball", text(ball, R.id.txt_event_name));
        assertEquals("Live band, DJ and midnight fireworks", text(ball, R.id.txt_event_desc));
        // The expected date is computed, not written out, because the event falls 30 days after
        // today. The US locale keeps the day and month names in English for the "EEEE dd, MMM"
        // pattern.
        String day = LocalDate.now().plusDays(30).format(DateTimeFormatter.ofPattern("EEEE dd, MMM", Locale.US));
        assertEquals(day + "\n21:00, Illuminati Soho", text(ball, R.id.txt_date));
        ImageView image = ball.findViewById(R.id.img_event);
        // The image loads asynchronously, so the test idles until the view holds a BitmapDrawable.
        // If idleUntil gives up and returns false, the assertion fails with the message shown.
        assertTrue("the event image arrives from the uploads host", Host.idleUntil(() -> image.getDrawable() instanceof BitmapDrawable));

        View brunch = row(rv, 1);
        assertEquals("Jazz Brunch", text(brunch, R.id.txt_event_name));
        tap(brunch);
        TicketsDetailActivity detail = follow(list, TicketsDetailActivity.class);
        // The detail screen gets the chosen event serialised in the intent's "bundle" extra, under
        // a key taken from a string resource. Id 302 confirms that the tapped second row was
        // passed, not the first.
        Event shown = (Event) detail.getIntent().getBundleExtra("bundle").getSerializable(string(R.string.preference_tickets_events_list));
        assertEquals(Integer.valueOf(302), shown.getId());
        assertEquals("Jazz Brunch", text(detail, R.id.txt_event_name));
        assertEquals("Brunch seat", text(row(detail.findViewById(R.id.rv_tickets_types), 0), R.id.txt_ticket_type));
    }

    @Test
    public void quantitiesArePricedAtTheClubsLevelAndBookingNothingIsRefused() throws Exception {
        member(12, "Illuminati Shoreditch", 2);
        // event opens the detail screen of the named event for the member set up above.
        TicketsDetailActivity detail = event("Warehouse Party");
        RecyclerView types = detail.findViewById(R.id.rv_tickets_types);
        assertEquals("£12.00", text(row(types, 0), R.id.txt_price));
        // Each ticket type shows its own price, so rows 0 and 1 are checked separately.
        assertEquals("£18.00", text(row(types, 1), R.id.txt_price)); // level 2; level 1 would be £15.00

        tap(detail.findViewById(R.id.btn_book_tickets));
        // Booking with no tickets chosen only shows the empty-basket snackbar.
        assertEquals(string(R.string.text_basket_empty), snackbar(detail));
        // The main looper is drained before checking for a started activity, so a start that was
        // posted to the looper would still be caught.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(detail).getNextStartedActivity());

        add(detail, "Entry", 2);
        add(detail, "Entry with locker", 1);
        // Worked total: 2 x £12.00 + 1 x £18.00 = £42.00. The same figure must appear both in the
        // amount field and on the book button.
        assertEquals("£42.00", text(detail, R.id.txt_price_amount));
        assertEquals("Book for £42.00", Phone.text(detail, R.id.btn_book_tickets));
        // A negative quantity passed to add takes tickets away. Entry drops from 2 to 1, so the
        // total becomes 1 x £12.00 + 1 x £18.00 = £30.00.
        add(detail, "Entry", -1);
        assertEquals("1", text(row(types, 0), R.id.txt_tickets_count));
        assertEquals("£30.00", text(detail, R.id.txt_price_amount));
        assertEquals("Book for £30.00", Phone.text(detail, R.id.btn_book_tickets));
    }
}

/*
 * Writes orders straight into Firebase at tickets/<guid>/<key>, in the shape the basket leaves
 * after payment, and watches My tickets react. Both tabs start with their empty messages. Events
 * after today go to Upcoming, soonest first, and earlier ones go to Past. A ticket's detail shows
 * its event, holder, counts, option lines and a QR of "%" + guid + reference + "a?". The second
 * test recreates the screen and expects the Past list to come back.
 */
package uk.co.dortetor.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static uk.co.dortetor.Phone.follow;
import static uk.co.dortetor.Phone.row;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.tap;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.tickets.Shop.fragment;
import static uk.co.dortetor.tickets.Shop.list;
import static uk.co.dortetor.tickets.Shop.member;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.my_tickets.MyTicketsActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsDetailActivity;
import uk.co.dortetor.activity.my_tickets.MyTicketsPastFragment;
import uk.co.dortetor.activity.my_tickets.MyTicketsUpcomingFragment;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.utils.Tickets;

/** The orders kept under tickets/<guid>, split by event start into Upcoming and Past, and one ticket shown. */
@RunWith(RobolectricTestRunner.class)
public class MyTicketsTest {

    /**
     * Builds one order line; every line gets the same price text, and option sets the line's
     * PLU-item flag, as used for Cloakroom.
     */
    private static Tickets line(int id, String name, int count, boolean option) {
        Tickets t = new Tickets();
        t.setId(id);
        t.setTypeName(name);
        t.setTicketsCount(count);
        t.setIsPluItem(option);
        t.setDisplaydPriceWithEuro("£1.00");
        return t;
    }

    /** An order as the basket writes it after payment, for an event this many days from today. */
    private static void order(String guid, String key, String reference, String event, int days, String start, Tickets... lines) {
        // Fixed order fields; only the reference, the event and its timing vary.
        Map<String, Object> o = new HashMap<>();
        o.put("reference", reference);
        o.put("date", "2026-01-05 10:00");
        o.put("total", "10.00");
        o.put("orderStatus", 6);
        o.put("paymentMethod", "paywithbalance");
        o.put("deliveryOption", 1);
        // The event date is today plus the given days, in "dd MMM yyyy" with Locale.US, so the
        // month name stays English on any device; for example, days -10 gives a date ten days ago.
        o.put("eventDate", LocalDate.now().plusDays(days).format(DateTimeFormatter.ofPattern("dd MMM yyyy", Locale.US)));
        o.put("startTime", start);
        o.put("eventName", event);
        o.put("eventDescription", event + " night");
        o.put("imageUrl", "tickets/nye.png");
        // Each order gets its own event id, such as 330 for 30 days or 290 for -10.
        o.put("eventId", 300 + days);
        o.put("bookedTicketsListSize", lines.length);
        o.put("Tickets", new ArrayList<>(Arrays.asList(lines)));
        // updateChildren writes these fields under tickets/<guid>/<key>, which is where the screen
        // reads orders.
        FirebaseDatabase.getInstance().getReference("tickets").child(guid).child(key).updateChildren(o);
    }

    @Test
    public void ordersSplitByEventStartSortedAndATicketShowsItsQrCode() throws Exception {
        // Registers Ann Smith at club 11 with price level 1 and returns her guid, which keys her
        // orders.
        String guid = member(11, "Illuminati Soho", 1);
        // My tickets is reached from the tickets screen's navigation menu, not opened directly.
        TicketsActivity tickets = Phone.open(TicketsActivity.class);
        ((NavigationView) tickets.findViewById(R.id.tickets_list_nav_view)).getMenu()
                .performIdentifierAction(R.id.action_my_tickets, 0);
        MyTicketsActivity mine = follow(tickets, MyTicketsActivity.class);
        // Waits until the Past tab has a view before reading both tabs.
        assertTrue(Host.idleUntil(() -> fragment(mine, MyTicketsPastFragment.class) != null));
        // With no orders written yet, each tab shows its empty message.
        assertEquals(string(R.string.no_upcoming_events), text(fragment(mine, MyTicketsUpcomingFragment.class).getView(), R.id.txt_no_events));
        assertEquals(string(R.string.no_past_events), text(fragment(mine, MyTicketsPastFragment.class).getView(), R.id.txt_no_events));

        // An order 30 days ahead with two lines under id 901: two General Admission tickets and
        // two Cloakroom options.
        order(guid, "-Na1", "ORD-FAR", "New Year Ball", 30, "21:00",
                line(901, "General Admission", 2, false), line(901, "Cloakroom", 2, true));
        order(guid, "-Na2", "ORD-NEAR", "Jazz Brunch", 10, "12:30", line(911, "Brunch seat", 1, false));
        order(guid, "-Na3", "ORD-PAST", "Summer Party", -10, "20:00", line(931, "Entry", 1, false));
        // Waits until the orders written above have reached the lists: two upcoming and one past.
        assertTrue(Host.idleUntil(() -> list(mine, MyTicketsUpcomingFragment.class, 2) != null
                && list(mine, MyTicketsPastFragment.class, 1) != null));

        RecyclerView upcoming = list(mine, MyTicketsUpcomingFragment.class, 2);
        // The brunch (10 days ahead) comes before the ball (30 days ahead), and the party 10 days
        // ago is listed under Past.
        assertEquals("Jazz Brunch", text(row(upcoming, 0), R.id.txt_event_name));
        assertEquals("New Year Ball", text(row(upcoming, 1), R.id.txt_event_name));
        assertEquals("Summer Party", text(row(list(mine, MyTicketsPastFragment.class, 1), 0), R.id.txt_event_name));
        // Start times are kept in 24-hour form: 12:30 is after noon.
        assertEquals("12:30 PM", text(row(upcoming, 0), R.id.txt_time));
        tap(row(upcoming, 0));
        // The detail screen's time also ends with the 12-hour form.
        assertTrue(text(follow(mine, MyTicketsDetailActivity.class), R.id.txt_event_time).endsWith(" 12:30 PM"));

        tap(row(upcoming, 1));
        MyTicketsDetailActivity ticket = follow(mine, MyTicketsDetailActivity.class);
        assertEquals("New Year Ball", text(ticket, R.id.txt_event_name));
        assertEquals("New Year Ball night", text(ticket, R.id.txt_event_desc));
        // Shows 02 for the two General Admission tickets; the Cloakroom line's count of 2 is not
        // added in.
        assertEquals("02", text(ticket, R.id.txt_total_tickets_count));
        // The holder's name comes from the member registered by member().
        assertEquals("Ann Smith", text(ticket, R.id.txt_user_name));
        RecyclerView rows = ticket.findViewById(R.id.rv_grid_tickets_class_info);
        assertEquals("General Admission", text(row(rows, 0), R.id.txt_ticket_name));
        assertEquals("Cloakroom", text(row(rows, 1), R.id.txt_ticket_name));

        // The QR holds the guid and the order's reference between "%" and "a?".
        assertEquals("%" + guid + "ORD-FARa?", Phone.qrCode(ticket.findViewById(R.id.barcode)));
    }

    @Test
    public void theTabsAreShownAgainWhenTheScreenIsRecreated() throws Exception {
        String guid = member(11, "Illuminati Soho", 1);
        order(guid, "-Na3", "ORD-PAST", "Summer Party", -10, "20:00", line(931, "Entry", 1, false));
        // Opens My tickets directly with Phone.intentFor, without going through the tickets
        // screen.
        ActivityController<MyTicketsActivity> screen =
                Robolectric.buildActivity(MyTicketsActivity.class, Phone.intentFor(MyTicketsActivity.class)).setup();
        assertTrue(Host.idleUntil(() -> list(screen.get(), MyTicketsPastFragment.class, 1) != null));
        // recreate() rebuilds the activity, and screen.get() then returns the new instance, which
        // the lambda reads on every poll.
        screen.recreate();
        assertTrue(Host.idleUntil(() -> list(screen.get(), MyTicketsPastFragment.class, 1) != null));
    }
}

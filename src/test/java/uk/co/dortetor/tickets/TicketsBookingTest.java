/*
 * Books tickets through event detail, the request-info screen, option dialogs and finally the
 * basket, using the Shop helpers. At club 11, price level 1, each of two General Admission tickets
 * needs a holder name, and a missing second name is refused. At club 12, price level 2, option
 * groups hold selections between their minimum and maximum. Groups with a single choice are added
 * without a dialog. Basket lines and totals are checked.
 */
package uk.co.dortetor.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.follow;
import static uk.co.dortetor.Phone.row;
import static uk.co.dortetor.Phone.snackbar;
import static uk.co.dortetor.Phone.tap;
import static uk.co.dortetor.Phone.text;
import static uk.co.dortetor.tickets.Shop.add;
import static uk.co.dortetor.tickets.Shop.choose;
import static uk.co.dortetor.tickets.Shop.confirm;
import static uk.co.dortetor.tickets.Shop.dialog;
import static uk.co.dortetor.tickets.Shop.event;
import static uk.co.dortetor.tickets.Shop.lines;
import static uk.co.dortetor.tickets.Shop.member;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import uk.co.dortetor.activity.tickets.TicketsBasketActivity;
import uk.co.dortetor.activity.tickets.TicketsDetailActivity;
import uk.co.dortetor.activity.tickets.TicketsDetailRequsetInfoActivity;
import uk.co.dortetor.illuminaticlub.R;

/** The information each ticket asks for, then each booked ticket's options, up to the basket. */
@RunWith(RobolectricTestRunner.class)
public class TicketsBookingTest {

    /** New Year Ball, two General Admission tickets: the request-info screen with its rows. */
    private TicketsDetailRequsetInfoActivity twoAdmissions() throws Exception {
        // member() resets the phone and server, so each test starts from a fresh state.
        member(11, "Illuminati Soho", 1);
        TicketsDetailActivity detail = event("New Year Ball");
        add(detail, "General Admission", 2);
        tap(detail.findViewById(R.id.btn_book_tickets));
        // Booking General Admission opens the request-info screen, since its tickets ask for a
        // name.
        return follow(detail, TicketsDetailRequsetInfoActivity.class);
    }

    @Test
    public void eachTicketGetsItsOwnRowForTheHolderNameThenItsOptionsLeadToTheBasket() throws Exception {
        TicketsDetailRequsetInfoActivity info = twoAdmissions();
        RecyclerView rows = info.findViewById(R.id.rv_tickets_request_info);
        // Each ticket gets its own row, numbered from 1, and each row is given a different name.
        for (int i = 0; i < 2; i++) {
            View r = row(rows, i);
            assertEquals("Details needed for General Admission, Ticket " + (i + 1), text(r, R.id.txt_required_info));
            assertEquals("Name on ticket *", text(r, R.id.txt_requested_name));
            ((EditText) r.findViewById(R.id.etxt_requested_name_string)).setText(i == 0 ? "Ann Smith" : "Bob Jones");
        }
        tap(info.findViewById(R.id.btn_next));

        // Cloakroom is optional (minimum 0, maximum 1): a single choice with nothing picked yet.
        AlertDialog cloakroom = dialog("Cloakroom for General Admission");
        // The optional group lists its priced choice first, then a "No cloakroom" entry.
        assertEquals("Cloakroom + £3.00", cloakroom.getListView().getAdapter().getItem(0).toString());
        assertEquals("No cloakroom", cloakroom.getListView().getAdapter().getItem(1).toString());
        choose(cloakroom, 0);
        confirm(cloakroom);

        TicketsBasketActivity basket = follow(info, TicketsBasketActivity.class);
        // 2 x £20.00 for admission plus 2 x £3.00 for the cloakroom, with the option counted once
        // per ticket: 40 + 6 = £46.00.
        assertEquals(Arrays.asList("2 x General Admission £ 40.00", "2 x Cloakroom £ 6.00"), lines(basket));
        assertEquals("£ 46.00", text(basket, R.id.total_amount));
    }

    @Test
    public void aMissingRequiredNameIsRefused() throws Exception {
        TicketsDetailRequsetInfoActivity info = twoAdmissions();
        RecyclerView rows = info.findViewById(R.id.rv_tickets_request_info);
        ((EditText) row(rows, 0).findViewById(R.id.etxt_requested_name_string)).setText("Ann Smith");
        tap(info.findViewById(R.id.btn_next));

        // Only ticket 2 is empty; the message joins the type and "Ticket 2" with no space between.
        assertEquals("Please fill the Required Information for General AdmissionTicket 2", snackbar(info));
        assertNull(ShadowDialog.getLatestDialog());
        // The refusal leaves the user on this screen: no dialog and no new screen.
        assertNull(shadowOf(info).getNextStartedActivity());
    }

    @Test
    public void afterTheRequestedInfoTheOptionGroupsAreAskedOnTheInfoScreen() throws Exception {
        member(12, "Illuminati Shoreditch", 2);
        TicketsDetailActivity detail = event("Warehouse Party");
        add(detail, "Guest list", 1);
        tap(detail.findViewById(R.id.btn_book_tickets));
        TicketsDetailRequsetInfoActivity info = follow(detail, TicketsDetailRequsetInfoActivity.class);
        ((EditText) row(info.findViewById(R.id.rv_tickets_request_info), 0)
                .findViewById(R.id.etxt_requested_name_string)).setText("Cara Lee");
        // The option dialogs appear only after the names have been accepted.
        tap(info.findViewById(R.id.btn_next));

        // Wristband (one choice) is taken silently; Mixers asks for one or two.
        AlertDialog mixers = dialog("Mixers for Guest list");
        // Confirming with nothing chosen is refused with a toast.
        confirm(mixers);
        assertEquals("Sorry, You need to choose atleast 1 items to continue.", ShadowToast.getTextOfLatestToast());
        // Picking two mixers meets the group's limit of one or two.
        choose(mixers, 0);
        choose(mixers, 1);
        confirm(mixers);
        assertFalse(mixers.isShowing());

        TicketsBasketActivity basket = follow(info, TicketsBasketActivity.class);
        // 10.00 + 1.00 + 2.00 + 2.50 gives £15.50, with the wristband added even though it was
        // never offered.
        assertEquals(Arrays.asList("1 x Guest list £ 10.00", "1 x Wristband £ 1.00", "1 x Cola £ 2.00", "1 x Tonic £ 2.50"),
                lines(basket));
        assertEquals("£ 15.50", text(basket, R.id.total_amount));
    }

    @Test
    public void optionGroupsAreAskedWithinMinimumAndMaximumAndOneChoiceGroupsTakenSilently() throws Exception {
        member(12, "Illuminati Shoreditch", 2);
        TicketsDetailActivity detail = event("Warehouse Party");
        // These types ask for no information, so the option dialog opens straight from the detail
        // screen.
        add(detail, "Entry", 1);
        add(detail, "Entry with locker", 1);
        tap(detail.findViewById(R.id.btn_book_tickets));

        AlertDialog drinks = dialog("Drinks package for Entry"); // minimum 1, maximum 2
        assertEquals("Beer bucket + £15.00", drinks.getListView().getAdapter().getItem(0).toString());
        // Confirming before any choice is refused, and the dialog stays open.
        confirm(drinks);
        assertEquals("Sorry, You need to choose atleast 1 items to continue.", ShadowToast.getTextOfLatestToast());
        assertTrue(drinks.isShowing());
        choose(drinks, 0);
        choose(drinks, 1);
        // A third pick goes past the maximum of 2, so it is refused with a toast and left
        // unchecked.
        choose(drinks, 2);
        assertEquals("Sorry, You've reached your maximum selection count.", ShadowToast.getTextOfLatestToast());
        assertFalse(drinks.getListView().isItemChecked(2));
        confirm(drinks);
        assertFalse(drinks.isShowing());

        // The locker ticket's only group has one choice: booked without a dialog.
        TicketsBasketActivity basket = follow(detail, TicketsBasketActivity.class);
        // Runs any pending main-thread work, so a dialog for the locker group would have shown by
        // now.
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the drinks one, so the locker's single choice was added
        // without asking.
        assertSame(drinks, ShadowDialog.getLatestDialog());
        // 12 + 15 + 18 for Entry and its two drinks, plus 18 + 3 for the locker ticket, gives
        // £66.00.
        assertEquals(Arrays.asList("1 x Entry £ 12.00", "1 x Beer bucket £ 15.00", "1 x Shots tray £ 18.00",
                "1 x Entry with locker £ 18.00", "1 x Locker £ 3.00"), lines(basket));
        assertEquals("£ 66.00", text(basket, R.id.total_amount));
    }
}

package uk.co.dortetor.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.follow;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.row;
import static uk.co.dortetor.Phone.string;
import static uk.co.dortetor.Phone.tap;
import static uk.co.dortetor.Phone.text;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.shadows.ShadowDialog;

import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.tickets.TicketsDetailActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** What the ticket tests share: a registered member at a club, booking steps, option dialogs and My tickets' lists. */
final class Shop {
    static ApiServer server;

    private Shop() {
    }

    /**
     * A clean phone with a member registered on the server (np, as registration does) and the preferences registration
     * and the venue choice leave: names, mobile, Firebase uid, guid, order club and its price level. Returns the guid.
     */
    static String member(int clubId, String clubName, int priceLevel) throws Exception {
        server = Phone.reset();
        String guid = Phone.member("Ann", "Smith");
        prefs().edit()
                .putBoolean(string(R.string.preference_enable_ticketing), true)
                .putInt(string(R.string.preference_order_club_id), clubId)
                .putString(string(R.string.preference_order_club_name), clubName)
                .putInt(string(R.string.preference_order_club_price_level), priceLevel)
                .commit();
        return guid;
    }

    /** The basket's lines as "count name price". */
    static List<String> lines(Activity basket) {
        ListView lv = basket.findViewById(R.id.basket_list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = Phone.rowView(lv, i);
            out.add(text(v, R.id.isProductQuantity) + " " + text(v, R.id.isProductName) + " " + text(v, R.id.isProductPrice));
        }
        return out;
    }

    /** Tickets screen of the order club → tap the event of that name → its detail screen. */
    static TicketsDetailActivity event(String name) throws Exception {
        TicketsActivity list = Phone.open(TicketsActivity.class);
        RecyclerView rv = list.findViewById(R.id.rv_tickets);
        for (int i = 0; ; i++) {
            View row = row(rv, i);
            if (text(row, R.id.txt_event_name).equals(name)) {
                tap(row);
                return follow(list, TicketsDetailActivity.class);
            }
        }
    }

    /** Taps + (or -) on the ticket type's row this many times. */
    static void add(TicketsDetailActivity a, String type, int times) {
        RecyclerView rv = a.findViewById(R.id.rv_tickets_types);
        for (int i = 0; ; i++) {
            View row = row(rv, i);
            if (text(row, R.id.txt_ticket_type).equals(type)) {
                for (int n = 0; n < Math.abs(times); n++) {
                    tap(row.findViewById(times > 0 ? R.id.btn_add_tickets : R.id.btn_reduce_tickets));
                }
                return;
            }
        }
    }

    /** The option dialog now on top, with its title. */
    static AlertDialog dialog(String title) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull("no option dialog", d);
        assertTrue(d.isShowing());
        assertEquals(title, ((TextView) d.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        return d;
    }

    /** Taps the choice at this position in a dialog's list. */
    static void choose(AlertDialog d, int position) {
        ListView lv = d.getListView();
        lv.performItemClick(lv.getAdapter().getView(position, null, lv), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void confirm(AlertDialog d) {
        tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static <T extends Fragment> T fragment(FragmentActivity a, Class<T> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f) && f.getView() != null) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** The My tickets tab's list once it holds this many orders, else null. */
    static RecyclerView list(FragmentActivity a, Class<? extends Fragment> tab, int size) {
        Fragment f = fragment(a, tab);
        RecyclerView rv = f == null ? null : f.getView().findViewById(R.id.list_upcoming_events);
        return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() == size ? rv : null;
    }
}

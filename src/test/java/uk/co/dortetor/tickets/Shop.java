package uk.co.dortetor.tickets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dortetor.Host;
import uk.co.dortetor.activity.tickets.TicketsActivity;
import uk.co.dortetor.activity.tickets.TicketsDetailActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProfileResponse;
import uk.co.dortetor.server.ApiServer;
import uk.co.dortetor.service.RetrofitClient;

/** What the ticket tests share: a registered member at a club, the user's taps, and reads of what the app shows. */
final class Shop {
    static ApiServer server;

    private Shop() {
    }

    static String s(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(s(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /**
     * A clean phone with a member registered on the server (np, as registration does) and the preferences registration
     * and the venue choice leave: names, mobile, Firebase uid, guid, order club and its price level. Returns the guid.
     */
    static String member(int clubId, String clubName, int priceLevel) throws Exception {
        server = Host.start();
        prefs().edit().clear().commit();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.getInstance().signOut();
        String mobile = "07700" + (100000 + new java.util.Random().nextInt(900000));
        String uid = "uid-" + UUID.randomUUID();
        JSONObject json = new JSONObject().put("customerkey", s(R.string.app_key)).put("firstname", "Ann")
                .put("lastname", "Smith").put("mobilenumber", mobile).put("uid", uid);
        ProfileResponse answer = RetrofitClient.getInstance().getApi()
                .newProfile(RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8")))
                .execute().body();
        prefs().edit()
                .putString(s(R.string.preference_first_name_def), "Ann")
                .putString(s(R.string.preference_last_name_def), "Smith")
                .putString(s(R.string.preference_mobile_number_def), mobile)
                .putString(s(R.string.preference_mAuth_uid), uid)
                .putString(s(R.string.preference_guid_def), answer.getGuid())
                .putBoolean(s(R.string.preference_enable_ticketing), true)
                .putInt(s(R.string.preference_order_club_id), clubId)
                .putString(s(R.string.preference_order_club_name), clubName)
                .putInt(s(R.string.preference_order_club_price_level), priceLevel)
                .commit();
        return answer.getGuid();
    }

    /** The screen the activity opened next must be the expected one; it is then started as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = Host.nextStarted(from);
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Host.launch(next);
    }

    /** The list's row at this position, bound and laid out. */
    static View row(RecyclerView rv, int position) {
        assertTrue("list never filled", Host.idleUntil(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position));
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The visible button with this label under the root. */
    static android.widget.Button button(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.Button && ((android.widget.Button) v).getText().toString().equals(label)) {
            return (android.widget.Button) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.Button b = button(((android.view.ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    /** The basket's lines as "count name price". */
    static java.util.List<String> lines(Activity basket) {
        ListView lv = basket.findViewById(R.id.basket_list);
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View v = lv.getAdapter().getView(i, null, lv);
            out.add(text(v, R.id.isProductQuantity) + " " + text(v, R.id.isProductName) + " " + text(v, R.id.isProductPrice));
        }
        return out;
    }

    static void tap(View v) {
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Tickets screen of the order club → tap the event of that name → its detail screen. */
    static TicketsDetailActivity event(String name) throws Exception {
        TicketsActivity list = Host.launch(new Intent(RuntimeEnvironment.getApplication(), TicketsActivity.class));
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

    /** The text of the Snackbar shown on the activity, or null. */
    static String snackbar(Activity a) {
        Host.idleUntil(() -> a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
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

    /** The value now at this path of the database stand-in (null when absent). */
    static Object read(String path) {
        Object[] out = new Object[1];
        boolean[] done = new boolean[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
                done[0] = true;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        Host.idleUntil(() -> done[0]);
        return out[0];
    }
}

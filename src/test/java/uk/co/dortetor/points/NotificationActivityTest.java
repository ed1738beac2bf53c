/*
 * Tests the notifications screen against two Firebase lists under "notifications": the app-wide
 * one keyed by the app key, and the user's own one keyed by the app key plus ":" and the stored
 * guid. Five entries are posted, one of them for another guid. The screen must show only the four
 * that belong to this user, newest first. A row's time-ago header is hidden when it matches the
 * row above. Tapping a row starts the screen for its type: 4 order list, 3 home, 7 points, 2
 * voucher list.
 */
package uk.co.dortetor.points;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.github.marlonlom.utilities.timeago.TimeAgo;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.HomeActivity;
import uk.co.dortetor.activity.NotificationActivity;
import uk.co.dortetor.activity.PointsActivity;
import uk.co.dortetor.activity.order.OrderListActivity;
import uk.co.dortetor.activity.voucher.VoucherListActivity;
import uk.co.dortetor.illuminaticlub.R;

/** The app's and the user's notifications, newest first with time-ago headers; a tap routes by type. */
@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test so that each one starts from Phone.reset() rather than from
        // whatever an earlier test left behind.
        Phone.reset();
    }

    /**
     * Writes one notification in the fields the screen reads; only text, timeStamp and type vary
     * between calls, and url and read are fixed.
     */
    private static void post(DatabaseReference list, String text, long timeStamp, int type) {
        Map<String, Object> entry = new HashMap<>();
        entry.put("text", text);
        entry.put("timeStamp", timeStamp);
        entry.put("type", type);
        entry.put("url", "events/soul.png");
        entry.put("read", false);
        // push() makes a new child key on every call, so several posts to the same list add
        // entries instead of overwriting each other.
        list.push().setValue(entry);
    }

    @Test
    public void listsNewestFirstWithHeadersAndRoutesATapByType() throws Exception {
        String appKey = Phone.string(R.string.app_key);
        // The guid "g-note" has to match the suffix of the user's list key below, or those entries
        // would not be this user's.
        Phone.prefs().edit().putString(Phone.string(R.string.preference_guid_def), "g-note").commit();
        long now = System.currentTimeMillis();
        DatabaseReference all = FirebaseDatabase.getInstance().getReference("notifications").child(appKey);
        DatabaseReference mine = FirebaseDatabase.getInstance().getReference("notifications").child(appKey + ":g-note");
        // Timestamps in milliseconds: 86_400_000 is a day and 3_600_000 an hour, so the ages are 3
        // days, 2 hours, 2 hours and 1 minute, and 1 minute.
        post(all, "Free cocktail voucher", now - 3 * 86_400_000L, 2);
        post(all, "Soul Fridays tonight", now - 2 * 3_600_000L, 3);
        post(mine, "You earned 50 points", now - 2 * 3_600_000L - 60_000L, 7);
        post(mine, "Your order is ready", now - 60_000L, 4);
        // This entry is the newest of all but belongs to another guid; because the screen must
        // settle at four rows and not five, it has to be left out.
        post(FirebaseDatabase.getInstance().getReference("notifications").child(appKey + ":someone-else"),
                "Not for this user", now, 3);

        NotificationActivity activity = Phone.open(NotificationActivity.class);
        ListView list = activity.findViewById(R.id.notification_list);
        // The reads arrive asynchronously, so the test waits until the adapter holds four rows
        // before it inspects them.
        assertTrue(Host.idleUntil(() -> list.getAdapter().getCount() == 4));

        // These arrays run in parallel, in the expected newest-first order: the 1-minute order,
        // the 2-hour event, the 2-hours-1-minute points and the 3-day voucher.
        String[] notes = {"Your order is ready", "Soul Fridays tonight", "You earned 50 points", "Free cocktail voucher"};
        long[] times = {now - 60_000L, now - 2 * 3_600_000L, now - 2 * 3_600_000L - 60_000L, now - 3 * 86_400_000L};
        Class<?>[] routes = {OrderListActivity.class, HomeActivity.class, PointsActivity.class, VoucherListActivity.class};
        for (int i = 0; i < notes.length; i++) {
            View row = Phone.rowView(list, i);
            TextView header = row.findViewById(R.id.inHeader);
            assertEquals(notes[i], Phone.text(row, R.id.inMessage));
            // the third entry has the same time-ago label as the second, so its header is hidden
            assertEquals(i == 2 ? View.INVISIBLE : View.VISIBLE, header.getVisibility());
            if (i != 2) {
                // The header is compared, trimmed and lower-cased, with TimeAgo for the same
                // timestamp; row 2 is skipped because its header is hidden.
                assertEquals(TimeAgo.using(times[i]).trim().toLowerCase(), header.getText().toString().trim().toLowerCase());
            }

            // The tap passes the adapter's own item id, so the screen routes the row just as it
            // would for a real tap.
            list.performItemClick(row, i, list.getAdapter().getItemId(i));
            Phone.started(activity, routes[i]);
        }
        // After the four taps, no started activity is left queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}

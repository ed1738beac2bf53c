/*
 * Tests the threads list reached from the Meet screen's drawer. setUp imports two threads indexed
 * under Amy in users, with their thread records, an unread_count of 3 for c-bob, and one message
 * in c-bob. openThreads opens the drawer item, follows into ThreadActivity and waits until both
 * the adapter and the laid-out children reach the expected row count. It passes the activity back
 * through a one-element array because the method returns the list. The tests check order by
 * timeStamp, the unread bubble, the intent a tap builds, and the deletes a confirmed long press
 * makes.
 */
package uk.co.dortetor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.dortetor.Phone.read;
import static uk.co.dortetor.Phone.text;

import android.content.Intent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.ThreadActivity;
import uk.co.dortetor.activity.chat.ChatActivity;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.illuminaticlub.R;

/** The message threads screen, as opened from the drawer by a user with two conversations. */
@RunWith(RobolectricTestRunner.class)
public class ThreadActivityTest {
    private static final String ME = "p7-thr-amy";

    @Before
    public void setUp() throws Exception {
        // Each test starts from an emptied database and Amy's prefs, and the import happens after
        // that.
        Db.startAs(ME, "Amy");
        // Bob wrote first, Cara later; the backend keeps Amy's unread count for Bob's thread
        FirebaseDatabase.importJson("{"
                + "\"users\":{\"" + ME + "\":{\"c-bob\":true,\"c-cara\":true}},"
                + "\"threads\":{"
                + "\"c-bob\":{\"user1Name\":\"Bob\",\"user1guid\":\"p7-bob\",\"user2Name\":\"Amy\",\"user2guid\":\"" + ME
                + "\",\"lastMessage\":\"See you there\",\"lastMessageBy\":\"p7-bob\",\"lastMessageRead\":false,\"timeStamp\":1700000000000},"
                + "\"c-cara\":{\"user1Name\":\"Amy\",\"user1guid\":\"" + ME + "\",\"user2Name\":\"Cara\",\"user2guid\":\"p7-cara\","
                + "\"lastMessage\":\"Cheers\",\"lastMessageBy\":\"" + ME + "\",\"lastMessageRead\":false,\"timeStamp\":1700000500000}},"
                + "\"unread\":{\"" + ME + "\":{\"c-bob\":{\"unread_count\":3}}},"
                + "\"messages\":{\"c-bob\":{\"m1\":{\"senderId\":\"p7-bob\",\"text\":\"See you there\"}}}}");
    }

    /** Opens Messages from the Meet screen's drawer, and waits for this many rows. */
    private static RecyclerView openThreads(ThreadActivity[] out, int rows) throws Exception {
        // MeetActivity is built and made visible so its drawer menu can dispatch the messages
        // action.
        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        NavigationView drawer = meet.findViewById(R.id.meet_nav_view);
        drawer.getMenu().performIdentifierAction(R.id.action_messages, 0);
        ThreadActivity activity = Phone.follow(meet, ThreadActivity.class);
        out[0] = activity;
        RecyclerView list = activity.findViewById(R.id.dialogsList);
        // Both counts are awaited: the adapter can hold the rows before the RecyclerView has laid
        // them out, and getChildAt needs laid-out children.
        Host.idleUntil(() -> list.getAdapter().getItemCount() == rows && list.getChildCount() == rows);
        return list;
    }

    @Test
    public void threadsNewestFirstWithUnreadCountAndTapOpensChat() throws Exception {
        ThreadActivity[] activity = new ThreadActivity[1];
        RecyclerView list = openThreads(activity, 2);

        // c-cara's timeStamp is 500000 larger than c-bob's, so Cara comes first although Bob's
        // thread comes first in the JSON.
        View first = list.getChildAt(0);
        View second = list.getChildAt(1);
        assertEquals("Cara", text(first, R.id.dialogName));
        assertEquals("Cheers", text(first, R.id.dialogLastMessage));
        // Cara's thread has no unread entry, so its bubble is gone; c-bob's unread_count of 3
        // shows as text.
        assertEquals(View.GONE, first.findViewById(R.id.dialogUnreadBubble).getVisibility());
        assertEquals("Bob", text(second, R.id.dialogName));
        assertEquals("3", text(second, R.id.dialogUnreadBubble));
        assertEquals(View.VISIBLE, second.findViewById(R.id.dialogUnreadBubble).getVisibility());

        // In c-bob Amy is user2, so the intent carries user1's name and guid, Bob and p7-bob;
        // Phone.next reads the intent without launching the chat.
        second.performClick();
        Intent chat = Phone.next(activity[0], ChatActivity.class);
        assertEquals("c-bob", chat.getStringExtra("cguid"));
        assertEquals("Bob", chat.getStringExtra("userName"));
        assertEquals("p7-bob", chat.getStringExtra("userId"));
    }

    @Test
    public void longPressThenYesRemovesTheThreadForBothUsers() throws Exception {
        ThreadActivity[] activity = new ThreadActivity[1];
        RecyclerView list = openThreads(activity, 2);

        // Row 1 is Bob's thread, because of the timeStamp order.
        list.getChildAt(1).performLongClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        // Confirming deletes the thread, its messages, Amy's unread entry and both users' index
        // entries, and Cara's thread stays.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> list.getChildCount() == 1);

        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Cara", text(list.getChildAt(0), R.id.dialogName));
        assertNull(read("threads/c-bob"));
        assertNull(read("messages/c-bob"));
        assertNull(read("unread/" + ME + "/c-bob"));
        assertNull(read("users/" + ME + "/c-bob"));
        assertNull(read("users/p7-bob/c-bob"));
        assertEquals(Boolean.TRUE, read("users/" + ME + "/c-cara"));
    }

    @Test
    public void aThreadWithNoMessagesShowsNoRow() throws Exception {
        // indexed for Amy, but nothing was ever sent in it
        FirebaseDatabase.getInstance().getReference("users").child(ME).child("c-empty").setValue(true);
        // Three keys are now indexed for Amy, but only two rows are awaited: c-empty has no thread
        // record or messages, so no row is expected for it.
        ThreadActivity[] activity = new ThreadActivity[1];
        RecyclerView list = openThreads(activity, 2);

        assertEquals("Cara", text(list.getChildAt(0), R.id.dialogName));
        assertEquals("Bob", text(list.getChildAt(1), R.id.dialogName));
    }
}

/*
 * Exercises ChatActivity against the Realtime Database and Storage, with Db.startAs signing in as
 * Amy before each test. Tests seed data with importJson, or with updateChildren as the other phone
 * would write it. They launch the chat with the cguid, userName and userId extras, wait on
 * Host.idleUntil for the RecyclerView, and then use Phone.read on paths under messages, threads,
 * unread and users to check what the activity wrote. send and shown rely on the child layout of
 * the input bar and of a message row, and MeetActivityTest reuses them, so a layout change there
 * breaks both test classes.
 */
package uk.co.dortetor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.read;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.chat.ChatActivity;
import uk.co.dortetor.activity.chat.ChatProfileActivity;
import uk.co.dortetor.illuminaticlub.R;

/** One-to-one chat between Amy (this phone) and Bob, opened from the threads list. */
@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {
    static final String ME = "p7-chat-amy";
    static final String BOB = "p7-chat-bob";
    /**
     * Bob's guid comes first, then a colon, then Amy's; every expected path below uses exactly
     * this key.
     */
    static final String CHAT = BOB + ":" + ME;

    @Before
    public void setUp() throws Exception {
        Db.startAs(ME, "Amy");
    }

    /**
     * Host.launch starts the activity with the three extras and returns the running instance.
     */
    private static ChatActivity openChat() throws Exception {
        Intent intent = Phone.intentFor(ChatActivity.class)
                .putExtra("cguid", CHAT).putExtra("userName", "Bob").putExtra("userId", BOB);
        return Host.launch(intent);
    }

    /** Types into the chat's input (text field child 0) and presses its send button (child 1). */
    static void send(ViewGroup input, String text) {
        ((EditText) input.getChildAt(0)).setText(text);
        input.getChildAt(1).performClick();
    }

    /** The text of the message shown at this position (0 = newest). */
    static String shown(RecyclerView list, int position) {
        // A row's child 1 is the bubble layout and the bubble's child 0 its text;
        // findViewByPosition returns null for rows not laid out, so callers wait for the row count
        // first.
        LinearLayout bubble = (LinearLayout) ((ViewGroup) list.getLayoutManager().findViewByPosition(position)).getChildAt(1);
        return ((TextView) bubble.getChildAt(0)).getText().toString();
    }

    @Test
    @SuppressWarnings("unchecked")
    public void sendWritesMessageThreadUnreadAndBothUsersThreadLists() throws Exception {
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.chat_messages_list);

        send(chat.findViewById(R.id.chat_message_input), "Hello Bob");
        // The write and the list's listener are asynchronous, so the test waits for the row before
        // reading it.
        Host.idleUntil(() -> list.getChildCount() == 1);

        assertEquals("Hello Bob", shown(list, 0));
        // The test does not know the message id, so it takes the only key under the chat.
        Map<String, Object> messages = (Map<String, Object>) read("messages/" + CHAT);
        assertEquals(1, messages.size());
        String id = messages.keySet().iterator().next();
        Map<String, Object> message = (Map<String, Object>) messages.get(id);
        assertEquals("Hello Bob", message.get("text"));
        assertEquals(ME, message.get("senderId"));
        assertEquals("Amy", message.get("senderName"));
        // A new message starts as unread and carries a Long timestamp.
        assertEquals(Boolean.FALSE, message.get("read"));
        assertTrue(message.get("timeStamp") instanceof Long);
        Map<String, Object> thread = (Map<String, Object>) read("threads/" + CHAT);
        assertEquals("Hello Bob", thread.get("lastMessage"));
        assertEquals(ME, thread.get("user1guid"));
        assertEquals(BOB, thread.get("user2guid"));
        assertEquals("Bob", thread.get("user2Name"));
        // Only the partner gets an unread marker for the new id, while both users' indexes get the
        // chat key.
        assertEquals(Boolean.TRUE, read("unread/" + BOB + "/" + CHAT + "/" + id));
        assertEquals(Boolean.TRUE, read("users/" + ME + "/" + CHAT));
        assertEquals(Boolean.TRUE, read("users/" + BOB + "/" + CHAT));
        assertEquals("", ((EditText) ((ViewGroup) chat.findViewById(R.id.chat_message_input)).getChildAt(0)).getText().toString());
    }

    @Test
    public void incomingShownAndMarkedReadAndSelectedOwnMessageDeleted() throws Exception {
        // m1 is Amy's own message, still unread by Bob, and it exists before the chat opens.
        FirebaseDatabase.importJson("{\"messages\":{\"" + CHAT + "\":{"
                + "\"m1\":{\"senderId\":\"" + ME + "\",\"senderName\":\"Amy\",\"read\":false,\"text\":\"Coming tonight?\",\"timeStamp\":1700000000000}}},"
                + "\"unread\":{\"" + BOB + "\":{\"" + CHAT + "\":{\"m1\":true}}}}");
        ChatActivity chat = openChat();
        RecyclerView list = chat.findViewById(R.id.chat_messages_list);

        // Bob answers while the chat is open, as his phone writes it
        FirebaseDatabase.getInstance().getReference().updateChildren(Map.of(
                "messages/" + CHAT + "/m2", Map.of("senderId", BOB, "senderName", "Bob", "read", false,
                        "text", "Yes!", "timeStamp", 1700000060000L),
                "unread/" + ME + "/" + CHAT + "/m2", true));
        Host.idleUntil(() -> list.getChildCount() == 2);

        // Newest first: m2, 60000 ms after m1, sits at position 0.
        assertEquals("Yes!", shown(list, 0));
        assertEquals("Coming tonight?", shown(list, 1));
        // Showing Bob's m2 marks it read and clears Amy's unread marker for it, while her own m1
        // stays unread.
        assertEquals(Boolean.TRUE, read("messages/" + CHAT + "/m2/read"));
        assertEquals(Boolean.FALSE, read("messages/" + CHAT + "/m1/read"));
        assertNull(read("unread/" + ME + "/" + CHAT + "/m2"));

        // long-press Amy's own message to select it, then the delete action
        list.getLayoutManager().findViewByPosition(1).performLongClick();
        Toolbar bar = chat.findViewById(R.id.chat_toolbar);
        // After the long press selects the message, the toolbar shows the delete action.
        assertTrue(bar.getMenu().findItem(R.id.action_delete).isVisible());
        shadowOf(chat).clickMenuItem(R.id.action_delete);
        Host.idleUntil(() -> list.getChildCount() == 1);

        assertEquals("Yes!", shown(list, 0));
        // Deleting removes m1 together with Bob's unread marker for it, and m2 is left as it was.
        assertNull(read("messages/" + CHAT + "/m1"));
        assertNull(read("unread/" + BOB + "/" + CHAT + "/m1"));
        assertEquals("Yes!", read("messages/" + CHAT + "/m2/text"));
    }

    @Test
    public void aChatLeftAndReturnedToStillShowsWhatArrives() throws Exception {
        Intent intent = Phone.intentFor(ChatActivity.class)
                .putExtra("cguid", CHAT).putExtra("userName", "Bob").putExtra("userId", BOB);
        // Built through a controller rather than Host.launch so the lifecycle can be stepped
        // through pause, stop, restart, start and resume.
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup().visible();
        RecyclerView list = controller.get().findViewById(R.id.chat_messages_list);
        send(controller.get().findViewById(R.id.chat_message_input), "Hello Bob");
        Host.idleUntil(() -> list.getChildCount() == 1);

        // Amy looks at Bob's profile and comes back to the same chat
        controller.pause().stop().restart().start().resume();
        // This message is written only after the return, so it reaches the list only if the chat
        // is listening again after the restart.
        FirebaseDatabase.getInstance().getReference().updateChildren(Map.of(
                "messages/" + CHAT + "/m9", Map.of("senderId", BOB, "senderName", "Bob", "read", false,
                        "text", "Hi Amy", "timeStamp", 1900000000000L)));
        Host.idleUntil(() -> list.getAdapter().getItemCount() == 2);

        assertEquals(2, list.getAdapter().getItemCount());
        // Bob's message is still marked read when it arrives after the restart.
        assertEquals(Boolean.TRUE, read("messages/" + CHAT + "/m9/read"));
    }

    @Test
    public void menuOpensThePartnersPhotoFromStorage() throws Exception {
        // Stored before the chat opens so the profile screen has a photo to load.
        Db.storePhoto(BOB);
        ChatActivity chat = openChat();

        shadowOf(chat).clickMenuItem(R.id.chat_see_detail);
        // Phone.follow picks up the ChatProfileActivity that the chat_see_detail menu item
        // started.
        ChatProfileActivity profile = Phone.follow(chat, ChatProfileActivity.class);
        ImageView photo = profile.findViewById(R.id.chat_profile_detail_image);
        // The photo loads asynchronously; the drawable is a BitmapDrawable once the stored bytes
        // have been decoded.
        Host.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);

        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Bob", profile.getTitle().toString());
    }
}

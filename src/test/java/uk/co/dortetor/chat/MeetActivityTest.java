/*
 * Covers MeetActivity, MeetDetailActivity and InviteChat, which share the same club and chat data.
 * setUp signs in as Zoe, stores prefs saying the clubs are loaded and she is in club 11, The
 * Vault, grants fine location, and imports Zoe and Bob as inclub/11 members. The grid is expected
 * to list only Bob, leaving out the signed-in user. Tapping him opens the detail screen, and its
 * invite button opens InviteChat, whose writes are checked at the same paths ChatActivityTest
 * uses.
 */
package uk.co.dortetor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.read;
import static uk.co.dortetor.Phone.string;

import android.Manifest;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.meet.MeetActivity;
import uk.co.dortetor.activity.meet.MeetDetailActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.InviteChat;
import uk.co.dortetor.model.Profile;

/** Meeting people in the club: Zoe (this phone) is in club 11, where Bob is too. */
@RunWith(RobolectricTestRunner.class)
public class MeetActivityTest {
    private static final String ME = "p7-meet-zoe";
    private static final String BOB = "p7-meet-bob";
    /** The two guids in order, whichever of them opens the chat. */
    private static final String CHAT = BOB + ":" + ME;

    @Before
    public void setUp() throws Exception {
        // startAs returns its editor, so the club prefs are chained onto it and committed a second
        // time.
        Db.startAs(ME, "Zoe")
                .putBoolean(string(R.string.preference_clubs_loaded), true)
                .putInt(string(R.string.preference_close_club), 11)
                .putString(string(R.string.preference_close_club_name), "The Vault")
                .putBoolean(string(R.string.preference_in_club), true)
                .commit();
        // Granted on the application before MeetActivity is built in any test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Each member's img is named after its guid and its id is empty; the key under club 11 is
        // the guid the grid compares with the signed-in one.
        FirebaseDatabase.importJson("{\"inclub\":{\"11\":{"
                + "\"" + ME + "\":{\"name\":\"Zoe\",\"id\":\"\",\"img\":\"" + ME + ".jpg\",\"bio\":\"Me\"},"
                + "\"" + BOB + "\":{\"name\":\"Bob\",\"id\":\"\",\"img\":\"" + BOB + ".jpg\",\"bio\":\"Here for the jazz\"}}}}");
    }

    @Test
    @SuppressWarnings("unchecked")
    public void othersInTheClubShownThenDetailThenInviteChatSends() throws Exception {
        Db.storePhoto(BOB);

        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        GridView grid = meet.findViewById(R.id.meet_dynamic);
        // One cell: Zoe's own entry is left out of the grid.
        Host.idleUntil(() -> grid.getChildCount() == 1);
        assertEquals("Who is in The Vault with you?", Phone.text(meet, R.id.club_label));
        assertEquals(1, grid.getAdapter().getCount());
        View bobCell = grid.getChildAt(0);
        assertEquals("Bob", Phone.text(bobCell, R.id.item_profile_name));

        // Clicking the item at position 0 opens the detail screen for that cell's profile.
        grid.performItemClick(bobCell, 0, 0);
        MeetDetailActivity detail = Phone.follow(meet, MeetDetailActivity.class);
        ImageView photo = detail.findViewById(R.id.profile_detail_image);
        Host.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Bob", Phone.text(detail, R.id.profile_detail_name));
        assertEquals("Here for the jazz", Phone.text(detail, R.id.profile_detail_bio));
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        // invite_chat starts InviteChat for Bob, whose sends are checked below at the same thread,
        // message, unread and users paths.
        detail.findViewById(R.id.invite_chat).performClick();
        InviteChat invite = Phone.follow(detail, InviteChat.class);
        RecyclerView list = invite.findViewById(R.id.invite_messages_list);
        ChatActivityTest.send(invite.findViewById(R.id.invite_message_input), "Fancy a drink?");
        Host.idleUntil(() -> list.getChildCount() == 1);

        assertEquals("Fancy a drink?", ChatActivityTest.shown(list, 0));
        Map<String, Object> messages = (Map<String, Object>) read("messages/" + CHAT);
        assertEquals(1, messages.size());
        String id = messages.keySet().iterator().next();
        assertEquals("Fancy a drink?", ((Map<String, Object>) messages.get(id)).get("text"));
        assertEquals(ME, ((Map<String, Object>) messages.get(id)).get("senderId"));
        Map<String, Object> thread = (Map<String, Object>) read("threads/" + CHAT);
        assertEquals("Fancy a drink?", thread.get("lastMessage"));
        // The sender is user1guid and the partner user2guid, even though the key itself puts Bob
        // first.
        assertEquals(ME, thread.get("user1guid"));
        assertEquals(BOB, thread.get("user2guid"));
        assertEquals(Boolean.TRUE, read("unread/" + BOB + "/" + CHAT + "/" + id));
        assertEquals(Boolean.TRUE, read("users/" + ME + "/" + CHAT));
        assertEquals(Boolean.TRUE, read("users/" + BOB + "/" + CHAT));
    }

    @Test
    public void notInTheClubShowsGoToClubAndNobody() {
        // Overrides the setUp value after startAs and before the activity is built.
        Phone.prefs().edit().putBoolean(string(R.string.preference_in_club), false).commit();

        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        // Idles the main looper once instead of waiting on a condition, since nothing should
        // appear.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Go to The Vault to meet others!", Phone.text(meet, R.id.club_label));
        // Outside the club the grid gets no adapter at all.
        assertNull(((GridView) meet.findViewById(R.id.meet_dynamic)).getAdapter());
    }

    @Test
    public void inviteChatReadsIncomingAndClearsTheReadersOwnUnread() throws Exception {
        // Bob wrote to Zoe; Zoe's earlier message is still unread by Bob
        FirebaseDatabase.getInstance().getReference().updateChildren(Map.of(
                "messages/" + CHAT + "/m1", Map.of("senderId", ME, "senderName", "Zoe", "read", false,
                        "text", "Hi Bob", "timeStamp", 1700000000000L),
                "messages/" + CHAT + "/m2", Map.of("senderId", BOB, "senderName", "Bob", "read", false,
                        "text", "Hi Zoe", "timeStamp", 1700000060000L),
                "unread/" + ME + "/" + CHAT + "/m2", true,
                "unread/" + BOB + "/" + CHAT + "/m1", true));

        // Launched directly with a Profile extra rather than through the detail screen; the
        // Profile's last argument, Bob's guid, forms the chat key together with Zoe's.
        InviteChat invite = Host.launch(Phone.intentFor(InviteChat.class)
                .putExtra(MeetDetailActivity.MEET_PROFILE_DETAIL_KEY, new Profile("Bob", "", BOB + ".jpg", "", BOB)));
        RecyclerView list = invite.findViewById(R.id.invite_messages_list);
        // Both seeded messages are shown, with Bob's newer one at position 0.
        Host.idleUntil(() -> list.getChildCount() == 2);

        assertEquals("Hi Zoe", ChatActivityTest.shown(list, 0));
        // Opening the chat marks Bob's m2 read and clears Zoe's unread marker for it, but leaves
        // Bob's marker for Zoe's m1.
        assertEquals(Boolean.TRUE, read("messages/" + CHAT + "/m2/read"));
        assertNull(read("unread/" + ME + "/" + CHAT + "/m2"));
        assertEquals(Boolean.TRUE, read("unread/" + BOB + "/" + CHAT + "/m1"));
    }
}

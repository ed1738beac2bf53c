package uk.co.dortetor.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
        Db.startAs(ME, "Zoe")
                .putBoolean(Db.key(R.string.preference_clubs_loaded), true)
                .putInt(Db.key(R.string.preference_close_club), 11)
                .putString(Db.key(R.string.preference_close_club_name), "The Vault")
                .putBoolean(Db.key(R.string.preference_in_club), true)
                .commit();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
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
        Host.idleUntil(() -> grid.getChildCount() == 1);
        assertEquals("Who is in The Vault with you?", ((TextView) meet.findViewById(R.id.club_label)).getText().toString());
        assertEquals(1, grid.getAdapter().getCount());
        View bobCell = grid.getChildAt(0);
        assertEquals("Bob", ((TextView) bobCell.findViewById(R.id.item_profile_name)).getText().toString());

        grid.performItemClick(bobCell, 0, 0);
        Intent detailIntent = Host.nextStarted(meet);
        assertEquals(MeetDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        MeetDetailActivity detail = Host.launch(detailIntent);
        ImageView photo = detail.findViewById(R.id.profile_detail_image);
        Host.idleUntil(() -> photo.getDrawable() instanceof BitmapDrawable);
        assertEquals("Bob", ((TextView) detail.findViewById(R.id.profile_detail_name)).getText().toString());
        assertEquals("Here for the jazz", ((TextView) detail.findViewById(R.id.profile_detail_bio)).getText().toString());
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);

        detail.findViewById(R.id.invite_chat).performClick();
        Intent inviteIntent = Host.nextStarted(detail);
        assertEquals(InviteChat.class.getName(), inviteIntent.getComponent().getClassName());
        InviteChat invite = Host.launch(inviteIntent);
        RecyclerView list = invite.findViewById(R.id.invite_messages_list);
        ChatActivityTest.send(invite.findViewById(R.id.invite_message_input), "Fancy a drink?");
        Host.idleUntil(() -> list.getChildCount() == 1);

        assertEquals("Fancy a drink?", ChatActivityTest.shown(list, 0));
        Map<String, Object> messages = (Map<String, Object>) Db.read("messages/" + CHAT);
        assertEquals(1, messages.size());
        String id = messages.keySet().iterator().next();
        assertEquals("Fancy a drink?", ((Map<String, Object>) messages.get(id)).get("text"));
        assertEquals(ME, ((Map<String, Object>) messages.get(id)).get("senderId"));
        Map<String, Object> thread = (Map<String, Object>) Db.read("threads/" + CHAT);
        assertEquals("Fancy a drink?", thread.get("lastMessage"));
        assertEquals(ME, thread.get("user1guid"));
        assertEquals(BOB, thread.get("user2guid"));
        assertEquals(Boolean.TRUE, Db.read("unread/" + BOB + "/" + CHAT + "/" + id));
        assertEquals(Boolean.TRUE, Db.read("users/" + ME + "/" + CHAT));
        assertEquals(Boolean.TRUE, Db.read("users/" + BOB + "/" + CHAT));
    }

    @Test
    public void notInTheClubShowsGoToClubAndNobody() {
        Db.prefs().putBoolean(Db.key(R.string.preference_in_club), false).commit();

        MeetActivity meet = Robolectric.buildActivity(MeetActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Go to The Vault to meet others!", ((TextView) meet.findViewById(R.id.club_label)).getText().toString());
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

        InviteChat invite = Host.launch(new Intent(RuntimeEnvironment.getApplication(), InviteChat.class)
                .putExtra(MeetDetailActivity.MEET_PROFILE_DETAIL_KEY, new Profile("Bob", "", BOB + ".jpg", "", BOB)));
        RecyclerView list = invite.findViewById(R.id.invite_messages_list);
        Host.idleUntil(() -> list.getChildCount() == 2);

        assertEquals("Hi Zoe", ChatActivityTest.shown(list, 0));
        assertEquals(Boolean.TRUE, Db.read("messages/" + CHAT + "/m2/read"));
        assertNull(Db.read("unread/" + ME + "/" + CHAT + "/m2"));
        assertEquals(Boolean.TRUE, Db.read("unread/" + BOB + "/" + CHAT + "/m1"));
    }
}

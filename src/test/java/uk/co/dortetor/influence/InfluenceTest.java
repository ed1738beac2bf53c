/*
 * Exercises the Instagram influence flow for club Soho against the server from Phone.reset: the
 * login screen reached from the access control drawer, the sign-in activity and its provider
 * screen, the followers count screen, entering a count, and removing the account. setUp makes a
 * profile, stores its guid, selects club 11 and turns influence on in preferences. Server state is
 * read back through server.instaAccount. connect seeds an account by posting straight to ws/i/niu,
 * so tests can start on the followers screen. text flattens a view tree's TextViews into
 * newline-separated text, so lists can be checked by substring and order.
 */
package uk.co.dortetor.influence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static uk.co.dortetor.Phone.string;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galvelin.sociallogin.activities.InstagramSigninActivity;
import com.galvelin.sociallogin.activities.SignInActivity;
import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonObject;

import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** Instagram influence: connect, the followers screen, the follower count, removal. Club Soho (id 11). */
@RunWith(RobolectricTestRunner.class)
public class InfluenceTest {

    private ApiServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = Phone.reset();
        // The third argument is made unique per run with a random UUID.
        guid = Phone.newProfile("Ada", "Lovelace", "p11-" + UUID.randomUUID(), null);
        Phone.prefs().edit().putString(string(R.string.preference_guid_def), guid)
                .putInt(string(R.string.preference_order_club_id), 11)
                .putBoolean(string(R.string.preference_enable_influence), true)
                .commit();
    }

    @Test
    public void connectRecordsTheAccountAndOpensFollowers() throws Exception {
        Phone.prefs().edit().putInt(string(R.string.preference_order_club_touch_id), 1).commit();  // no selfie page there
        AccessControlActivity from = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        ((NavigationView) from.findViewById(R.id.accesscontrol_nav_view)).getMenu()
                .performIdentifierAction(R.id.action_instagram, 0);
        // Phone.follow opens the activity that the drawer action started.
        InfluenceLoginActivity login = Phone.follow(from, InfluenceLoginActivity.class);

        // The login text loads asynchronously, so it is waited for before the voucher list is
        // read.
        assertTrue(Host.idleUntil(() -> text(login.findViewById(R.id.txt_by_connecting_insta)).contains("follow @illuminatisoho ")));
        String vouchers = text(login.findViewById(R.id.rcyrl_vouchers));
        // Both offers must be listed, with the cocktail before free entry for four; the failure
        // message is the whole flattened list.
        assertTrue(vouchers, vouchers.indexOf("Free cocktail") >= 0
                && vouchers.indexOf("Free cocktail") < vouchers.indexOf("Free entry for four"));

        ShadowView.clickOn(login.findViewById(R.id.btn_connect));
        Intent signin = Phone.next(login, InstagramSigninActivity.class);
        // The sign-in intent carries the club's Instagram client id.
        assertEquals("soho-insta-client", signin.getStringExtra(SignInActivity.EXTRA_CLIENT_ID));
        // On the provider's screen the user name goes into the EditText Phone.find returns, then
        // the Button it finds is clicked.
        Activity provider = Host.launch(signin);
        ((EditText) Phone.find(provider.getWindow().getDecorView(), EditText.class::isInstance)).setText("ada.lovelace");
        ShadowView.clickOn(Phone.find(provider.getWindow().getDecorView(), Button.class::isInstance));

        // After sign-in, the login screen starts the followers screen, and the account reaches the
        // server keyed by the guid with its userName.
        Intent next = Phone.next(login, InfluenceFollowersCountActivity.class);
        assertTrue(Host.idleUntil(() -> server.instaAccount(guid) != null));
        assertEquals("ada.lovelace", server.instaAccount(guid).get("userName").getAsString());
        InfluenceFollowersCountActivity followers = Host.launch(next);
        assertTrue(Host.idleUntil(() -> "ada.lovelace".equals(text(followers.findViewById(R.id.txt_user_name)))));
    }

    @Test
    public void followersScreenShowsTheAccountAndRemoveForgetsIt() throws Exception {
        connect("grace.h", 12500);
        // The followers step (3) and the stored user name are preset here; removal must reset them
        // to 1 and an empty string.
        Phone.prefs().edit().putInt(string(R.string.preference_insta_move_to_screen), 3)
                .putString(string(R.string.preference_insta_user_name_from_response), "grace.h").commit();
        InfluenceFollowersCountActivity screen = Phone.open(InfluenceFollowersCountActivity.class);

        // 12500 followers show as "12.50k": thousands with two decimals.
        assertTrue(Host.idleUntil(() -> "12.50k".equals(text(screen.findViewById(R.id.txt_followers_count)))));
        assertEquals("grace.h", text(screen.findViewById(R.id.txt_user_name)));
        assertTrue(text(screen.findViewById(R.id.txt_after_connecting_insta)).contains("following @illuminatisoho "));
        assertEquals("Influencer", text(screen.findViewById(R.id.txt_category_type)));
        assertEquals("Free entry for you and three friends", text(screen.findViewById(R.id.txt_discount_value)));
        assertEquals(string(R.string.confirmed), text(screen.findViewById(R.id.txt_waiting_confirmation)));
        assertTrue(text(screen.findViewById(R.id.rcyrl_vouchers)).contains("Free entry for four"));

        // Checkout opens a confirm dialog whose remove button deletes the account.
        ShadowView.clickOn(screen.findViewById(R.id.btn_insta_checkout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ShadowView.clickOn(confirm.findViewById(R.id.btn_remove));
        // A new dialog replacing the confirm one means the removal request has answered.
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.insta_acc_removal_success), text(done.findViewById(R.id.txt_updated_success)));
        assertNull(server.instaAccount(guid));
        ShadowView.clickOn(done.findViewById(R.id.btn_ok));
        Phone.next(screen, InfluenceLoginActivity.class);
        SharedPreferences stored = Phone.prefs();
        // The "?" default tells an absent key from an empty one, so this proves the key was
        // written as "".
        assertEquals("", stored.getString(string(R.string.preference_insta_user_name_from_response), "?"));
        assertEquals(1, stored.getInt(string(R.string.preference_insta_move_to_screen), 0));
    }

    @Test
    public void enteredCountIsKeptByTheServerAndShown() throws Exception {
        // -1 leaves followercount out, so the account starts with no count.
        connect("alan.t", -1);
        InfluenceFollowersCountActivity screen = Phone.open(InfluenceFollowersCountActivity.class);
        assertTrue(Host.idleUntil(() -> "alan.t".equals(text(screen.findViewById(R.id.txt_user_name)))));
        Dialog popup = enterCount(screen, "2500000");

        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != popup));
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(string(R.string.insta_count_updated_success), text(success.findViewById(R.id.txt_updated_success)));
        // The server keeps the entered count as the integer 2,500,000.
        assertEquals(2500000, server.instaAccount(guid).get("followerCount").getAsInt());
        ShadowView.clickOn(success.findViewById(R.id.btn_ok));
        // 2500000 shows as "2.50M": millions with two decimals.
        assertEquals("2.50M", text(screen.findViewById(R.id.txt_followers_count)));
        assertTrue(Host.idleUntil(() -> "Influencer".equals(text(screen.findViewById(R.id.txt_category_type)))));
        // Checked again after the category reloads, so that reload must not overwrite the count
        // just entered.
        assertEquals("2.50M", text(screen.findViewById(R.id.txt_followers_count)));
        // Once a count exists, the button shows the update label.
        assertEquals(string(R.string.update_followers_count), text(screen.findViewById(R.id.btn_enter_followers)));
    }

    @Test
    public void refusedCountShowsTheServersError() throws Exception {
        // No account on the server (e.g. removed from another phone): niu answers an error.
        InfluenceFollowersCountActivity screen = Phone.open(InfluenceFollowersCountActivity.class);
        // With no account on the server, the screen settles on the waiting-confirmation text.
        assertTrue(Host.idleUntil(() -> string(R.string.waiting_confirmation)
                .equals(text(screen.findViewById(R.id.txt_waiting_confirmation)))));
        Dialog popup = enterCount(screen, "800");

        // The server's own error message is shown as a snackbar.
        assertEquals("No Instagram account connected", Phone.snackbar(screen));
        // The count popup stays open after the refusal.
        assertTrue(ShadowDialog.getLatestDialog() == popup);
        assertNull(server.instaAccount(guid));
    }

    /** Taps "enter followers", types the count and taps Update; answers the count popup. */
    private static Dialog enterCount(Activity screen, String count) {
        ShadowView.clickOn(screen.findViewById(R.id.btn_enter_followers));
        Dialog popup = ShadowDialog.getLatestDialog();
        ((EditText) popup.findViewById(R.id.etxt_followers_count)).setText(count);
        ShadowView.clickOn(popup.findViewById(R.id.btn_update));
        return popup;
    }

    /** The account as Connect leaves it on the server (ws/i/niu), with a follower count if not negative. */
    private void connect(String name, int followers) throws Exception {
        // locationid 11 ties the account to Soho, matching the order club set in setUp.
        JsonObject niu = new JsonObject();
        niu.addProperty("userid", guid);
        niu.addProperty("username", name);
        niu.addProperty("locationid", 11);
        if (followers >= 0) niu.addProperty("followercount", followers);
        // Failing here stops a test before it runs against an account the server did not accept.
        assertEquals("ok", Phone.post("ws/i/niu", niu).get("status").getAsString());
    }

    /** The texts shown in a view and its children, in order. */
    private static String text(View view) {
        // A TextView gives its text with no newline, a ViewGroup joins its children's text each
        // followed by a newline, and any other view gives "". A group holding TextViews "a" and
        // "b" gives "a\nb\n".
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }
}

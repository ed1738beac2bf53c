package uk.co.dortetor.influence;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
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
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowView;

import uk.co.dortetor.Host;
import uk.co.dortetor.activity.AccessControlActivity;
import uk.co.dortetor.activity.influence.InfluenceFollowersCountActivity;
import uk.co.dortetor.activity.influence.InfluenceLoginActivity;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.server.ApiServer;

/** Instagram influence (J10): connect, the followers screen, the follower count, removal. Club Soho (id 11). */
@RunWith(RobolectricTestRunner.class)
public class InfluenceTest {

    private ApiServer server;
    private Application app;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = Host.start();
        app = RuntimeEnvironment.getApplication();
        prefs().clear().commit();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.getInstance().signOut();
        JsonObject np = new JsonObject();
        np.addProperty("firstname", "Ada");
        np.addProperty("lastname", "Lovelace");
        np.addProperty("uid", "p11-" + UUID.randomUUID());
        guid = post("np", np).get("guid").getAsString();
        prefs().putString(app.getString(R.string.preference_guid_def), guid)
                .putInt(app.getString(R.string.preference_order_club_id), 11)
                .putBoolean(app.getString(R.string.preference_enable_influence), true)
                .commit();
    }

    @Test
    public void connectRecordsTheAccountAndOpensFollowers() throws Exception {
        prefs().putInt(app.getString(R.string.preference_order_club_touch_id), 1).commit();  // no selfie page there
        AccessControlActivity from = Robolectric.buildActivity(AccessControlActivity.class).setup().get();
        ((NavigationView) from.findViewById(R.id.accesscontrol_nav_view)).getMenu()
                .performIdentifierAction(R.id.action_instagram, 0);
        InfluenceLoginActivity login = Host.launch(Host.nextStarted(from));

        assertTrue(Host.idleUntil(() -> text(login.findViewById(R.id.txt_by_connecting_insta)).contains("follow @illuminatisoho ")));
        String vouchers = text(login.findViewById(R.id.rcyrl_vouchers));
        assertTrue(vouchers, vouchers.indexOf("Free cocktail") >= 0
                && vouchers.indexOf("Free cocktail") < vouchers.indexOf("Free entry for four"));

        ShadowView.clickOn(login.findViewById(R.id.btn_connect));
        Intent signin = Host.nextStarted(login);
        assertEquals(InstagramSigninActivity.class.getName(), signin.getComponent().getClassName());
        assertEquals("soho-insta-client", signin.getStringExtra(SignInActivity.EXTRA_CLIENT_ID));
        Activity provider = Host.launch(signin);
        ((EditText) find(provider.getWindow().getDecorView(), EditText.class)).setText("ada.lovelace");
        ShadowView.clickOn(find(provider.getWindow().getDecorView(), Button.class));

        Intent next = Host.nextStarted(login);
        assertEquals(InfluenceFollowersCountActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(Host.idleUntil(() -> server.instaAccount(guid) != null));
        assertEquals("ada.lovelace", server.instaAccount(guid).get("userName").getAsString());
        InfluenceFollowersCountActivity followers = Host.launch(next);
        assertTrue(Host.idleUntil(() -> "ada.lovelace".equals(text(followers.findViewById(R.id.txt_user_name)))));
    }

    @Test
    public void followersScreenShowsTheAccountAndRemoveForgetsIt() throws Exception {
        connect("grace.h", 12500);
        prefs().putInt(app.getString(R.string.preference_insta_move_to_screen), 3)
                .putString(app.getString(R.string.preference_insta_user_name_from_response), "grace.h").commit();
        InfluenceFollowersCountActivity screen = Host.launch(new Intent(app, InfluenceFollowersCountActivity.class));

        assertTrue(Host.idleUntil(() -> "12.50k".equals(text(screen.findViewById(R.id.txt_followers_count)))));
        assertEquals("grace.h", text(screen.findViewById(R.id.txt_user_name)));
        assertTrue(text(screen.findViewById(R.id.txt_after_connecting_insta)).contains("following @illuminatisoho "));
        assertEquals("Influencer", text(screen.findViewById(R.id.txt_category_type)));
        assertEquals("Free entry for you and three friends", text(screen.findViewById(R.id.txt_discount_value)));
        assertEquals(app.getString(R.string.confirmed), text(screen.findViewById(R.id.txt_waiting_confirmation)));
        assertTrue(text(screen.findViewById(R.id.rcyrl_vouchers)).contains("Free entry for four"));

        ShadowView.clickOn(screen.findViewById(R.id.btn_insta_checkout));
        Dialog confirm = ShadowDialog.getLatestDialog();
        ShadowView.clickOn(confirm.findViewById(R.id.btn_remove));
        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.insta_acc_removal_success), text(done.findViewById(R.id.txt_updated_success)));
        assertNull(server.instaAccount(guid));
        ShadowView.clickOn(done.findViewById(R.id.btn_ok));
        assertEquals(InfluenceLoginActivity.class.getName(), Host.nextStarted(screen).getComponent().getClassName());
        SharedPreferences stored = app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        assertEquals("", stored.getString(app.getString(R.string.preference_insta_user_name_from_response), "?"));
        assertEquals(1, stored.getInt(app.getString(R.string.preference_insta_move_to_screen), 0));
    }

    @Test
    public void enteredCountIsKeptByTheServerAndShown() throws Exception {
        connect("alan.t", -1);
        InfluenceFollowersCountActivity screen = Host.launch(new Intent(app, InfluenceFollowersCountActivity.class));
        assertTrue(Host.idleUntil(() -> "alan.t".equals(text(screen.findViewById(R.id.txt_user_name)))));
        Dialog popup = enterCount(screen, "2500000");

        assertTrue(Host.idleUntil(() -> ShadowDialog.getLatestDialog() != popup));
        Dialog success = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.insta_count_updated_success), text(success.findViewById(R.id.txt_updated_success)));
        assertEquals(2500000, server.instaAccount(guid).get("followerCount").getAsInt());
        ShadowView.clickOn(success.findViewById(R.id.btn_ok));
        assertEquals("2.50M", text(screen.findViewById(R.id.txt_followers_count)));
        assertTrue(Host.idleUntil(() -> "Influencer".equals(text(screen.findViewById(R.id.txt_category_type)))));
        assertEquals("2.50M", text(screen.findViewById(R.id.txt_followers_count)));
        assertEquals(app.getString(R.string.update_followers_count), text(screen.findViewById(R.id.btn_enter_followers)));
    }

    @Test
    public void refusedCountShowsTheServersError() throws Exception {
        // No account on the server (e.g. removed from another phone): niu answers an error.
        InfluenceFollowersCountActivity screen = Host.launch(new Intent(app, InfluenceFollowersCountActivity.class));
        assertTrue(Host.idleUntil(() -> app.getString(R.string.waiting_confirmation)
                .equals(text(screen.findViewById(R.id.txt_waiting_confirmation)))));
        Dialog popup = enterCount(screen, "800");

        assertTrue(Host.idleUntil(() -> screen.getWindow().getDecorView()
                .findViewById(com.google.android.material.R.id.snackbar_text) != null));
        assertEquals("No Instagram account connected",
                text(screen.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text)));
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
        JsonObject niu = new JsonObject();
        niu.addProperty("userid", guid);
        niu.addProperty("username", name);
        niu.addProperty("locationid", 11);
        if (followers >= 0) niu.addProperty("followercount", followers);
        assertEquals("ok", post("ws/i/niu", niu).get("status").getAsString());
    }

    private SharedPreferences.Editor prefs() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
    }

    private static JsonObject post(String path, JsonObject body) throws Exception {
        body.addProperty("customerkey", "illuminati-test-key");
        Request request = new Request.Builder().url("http://127.0.0.1:" + Host.PORT + "/" + path)
                .post(RequestBody.create(body.toString(), MediaType.parse("application/json"))).build();
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            return JsonParser.parseString(response.body().string()).getAsJsonObject();
        }
    }

    /** The texts shown in a view and its children, in order. */
    private static String text(View view) {
        if (view instanceof TextView) return ((TextView) view).getText().toString();
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i))).append('\n');
            }
        }
        return all.toString();
    }

    private static View find(View view, Class<? extends View> type) {
        if (type.isInstance(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

package uk.co.dortetor.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;

import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import uk.co.dortetor.Host;
import uk.co.dortetor.illuminaticlub.R;
import uk.co.dortetor.model.ProfileResponse;
import uk.co.dortetor.server.ApiServer;
import uk.co.dortetor.service.RetrofitClient;

/** What the onboarding tests share: a clean phone, the user's taps and typing, and a user already registered. */
final class Ui {
    private Ui() {
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    static String s(int id) {
        return app().getString(id);
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences(s(R.string.preference_file_key), Context.MODE_PRIVATE);
    }

    /** A fresh install: no preferences, empty Firebase stand-ins, nobody signed in; the API stand-in running. */
    static ApiServer reset() throws Exception {
        ApiServer server = Host.start();
        prefs().edit().clear().commit();
        FirebaseDatabase.reset();
        FirebaseStorage.reset();
        FirebaseAuth.getInstance().signOut();
        return server;
    }

    /** A UK mobile number nobody has used in this JVM (the Auth stand-in derives the user id from it). */
    static String newMobile() {
        return "07700" + (100000 + new Random().nextInt(900000));
    }

    static <T extends Activity> T open(Class<T> cls) throws Exception {
        return Host.launch(new Intent(app(), cls));
    }

    /** The screen the activity opened next must be the expected one; it is then started as the system would. */
    static <T extends Activity> T follow(Activity from, Class<T> expected) throws Exception {
        Intent next = Host.nextStarted(from);
        assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return Host.launch(next);
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Taps the visible button whose label starts with the text. */
    static void click(Activity a, String label) {
        Button b = button(a.getWindow().getDecorView(), label);
        assertNotNull("no button " + label + " on " + a.getClass().getSimpleName(), b);
        assertTrue(b.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Button button(View v, String label) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof Button && ((Button) v).getText().toString().toLowerCase().startsWith(label.toLowerCase())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = button(((ViewGroup) v).getChildAt(i), label);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The text of the Snackbar shown on the activity, or null. */
    static String snackbar(Activity a) {
        Host.idleUntil(() -> a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text) != null);
        TextView t = a.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
        return t == null ? null : t.getText().toString();
    }

    /**
     * A user who registered earlier: signed in through the Auth stand-in with a new number, the profile made on the
     * server by np, and the preferences as the registration screens and FinishActivity leave them. Returns the guid.
     */
    static String registered(String first, String last) throws Exception {
        String mobile = newMobile();
        PhoneAuthCredential[] credential = new PhoneAuthCredential[1];
        PhoneAuthProvider.getInstance().verifyPhoneNumber("+44" + mobile.substring(1), 60, TimeUnit.SECONDS, null,
                new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(PhoneAuthCredential c) {
                        credential[0] = c;
                    }

                    @Override
                    public void onVerificationFailed(FirebaseException e) {
                    }
                });
        Host.idleUntil(() -> credential[0] != null);
        FirebaseAuth.getInstance().signInWithCredential(credential[0]);
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        JSONObject json = new JSONObject().put("customerkey", s(R.string.app_key)).put("firstname", first)
                .put("lastname", last).put("mobilenumber", mobile).put("dob", "3/4/1990").put("uid", uid)
                .put("addressline1", "1 Dean Street").put("addressline2", "Soho").put("addressline3", "")
                .put("posttown", "London").put("postcode", "W1D 3RB");
        ProfileResponse answer = RetrofitClient.getInstance().getApi()
                .newProfile(RequestBody.create(json.toString(), MediaType.parse("application/json; charset=utf-8")))
                .execute().body();
        assertEquals("ok", answer.getStatus());
        prefs().edit()
                .putString(s(R.string.preference_first_name_def), first)
                .putString(s(R.string.preference_last_name_def), last)
                .putString(s(R.string.preference_mobile_number_def), mobile)
                .putString(s(R.string.preference_mAuth_uid), uid)
                .putString(s(R.string.preference_date_of_birth_def), "3/4/1990")
                .putBoolean(s(R.string.preference_setup_dob_complete), true)
                .putString(s(R.string.preference_address_line_1), "1 Dean Street")
                .putString(s(R.string.preference_address_line_2), "Soho")
                .putString(s(R.string.preference_address_line_3), "")
                .putString(s(R.string.preference_address_posttown), "London")
                .putString(s(R.string.preference_address_postcode), "W1D 3RB")
                .putBoolean(s(R.string.preference_setup_complete), true)
                .putString(s(R.string.preference_guid_def), answer.getGuid())
                .putString(s(R.string.preference_customer_number), answer.getCustomernumber().toString())
                .commit();
        return answer.getGuid();
    }

    /** The app's start (InitialActivity → init), which stores the server's settings, up to the screen it routes to. */
    static Intent start() throws Exception {
        Activity initial = open(uk.co.dortetor.activity.InitialActivity.class);
        Intent next = Host.nextStarted(initial);
        assertNotNull("init routed nowhere", next);
        while (shadowOf(initial).getNextStartedActivity() != null) {
            // InitialActivity may route twice; only the first counts
        }
        return next;
    }
}

/*
 * Shared setup for the onboarding tests, used only through static methods. registered verifies a
 * fresh phone number through PhoneAuthProvider, signs in and posts a full profile to np. It then
 * writes the preferences, setup flags, guid and customer number into the app's shared preferences
 * and returns the guid. start opens InitialActivity and returns the first screen it routes to,
 * throwing away any later routes.
 */
package uk.co.dortetor.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;
import static uk.co.dortetor.Phone.prefs;
import static uk.co.dortetor.Phone.string;

import android.app.Activity;
import android.content.Intent;

import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;
import com.google.gson.JsonObject;

import java.util.concurrent.TimeUnit;

import uk.co.dortetor.Host;
import uk.co.dortetor.Phone;
import uk.co.dortetor.illuminaticlub.R;

/** What the onboarding tests share: a user already registered, and the app's start. */
final class Ui {
    /**
     * Private and never called, so the class is used only through its static methods.
     */
    private Ui() {
    }

    /**
     * A user who registered earlier: signed in through the Auth stand-in with a new number, the profile made on the
     * server by np, and the preferences as the registration screens and FinishActivity leave them. Returns the guid.
     */
    static String registered(String first, String last) throws Exception {
        // The first character of the number is dropped and +44 is prefixed, so 07700900123 would
        // be verified as +447700900123.
        String mobile = Phone.newMobile();
        // A one-element array lets the anonymous callback hand the credential back, since captured
        // locals must be effectively final.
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
        // The callback is delivered asynchronously, so this waits until the credential is set
        // before signing in with it.
        Host.idleUntil(() -> credential[0] != null);
        FirebaseAuth.getInstance().signInWithCredential(credential[0]);
        // The uid sent to np and stored in the preferences comes from the user just signed in.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();

        JsonObject profile = new JsonObject();
        profile.addProperty("firstname", first);
        profile.addProperty("lastname", last);
        profile.addProperty("mobilenumber", mobile);
        // The same date is written to the preferences below, so the server and the phone agree.
        profile.addProperty("dob", "3/4/1990");
        profile.addProperty("uid", uid);
        profile.addProperty("addressline1", "1 Dean Street");
        profile.addProperty("addressline2", "Soho");
        profile.addProperty("addressline3", "");
        profile.addProperty("posttown", "London");
        profile.addProperty("postcode", "W1D 3RB");
        JsonObject answer = Phone.post("np", profile);
        // Both the guid and the customernumber of this answer are stored and returned below, so
        // registration must have succeeded first.
        assertEquals("ok", answer.get("status").getAsString());
        // The preferences mirror the profile just sent, and the setup flags are set so the screens
        // treat this user as fully registered.
        prefs().edit()
                .putString(string(R.string.preference_first_name_def), first)
                .putString(string(R.string.preference_last_name_def), last)
                .putString(string(R.string.preference_mobile_number_def), mobile)
                .putString(string(R.string.preference_mAuth_uid), uid)
                .putString(string(R.string.preference_date_of_birth_def), "3/4/1990")
                .putBoolean(string(R.string.preference_setup_dob_complete), true)
                .putString(string(R.string.preference_address_line_1), "1 Dean Street")
                .putString(string(R.string.preference_address_line_2), "Soho")
                .putString(string(R.string.preference_address_line_3), "")
                .putString(string(R.string.preference_address_posttown), "London")
                .putString(string(R.string.preference_address_postcode), "W1D 3RB")
                .putBoolean(string(R.string.preference_setup_complete), true)
                .putString(string(R.string.preference_guid_def), answer.get("guid").getAsString())
                .putString(string(R.string.preference_customer_number), answer.get("customernumber").getAsString())
                .commit();
        return answer.get("guid").getAsString();
    }

    /** The app's start (InitialActivity → init), which stores the server's settings, up to the screen it routes to. */
    static Intent start() throws Exception {
        Activity initial = Phone.open(uk.co.dortetor.activity.InitialActivity.class);
        // Host.nextStarted gives the first activity InitialActivity started; a null means init
        // routed nowhere.
        Intent next = Host.nextStarted(initial);
        assertNotNull("init routed nowhere", next);
        // Any later started activities are drained, so the next call that reads started activities
        // does not see them.
        while (shadowOf(initial).getNextStartedActivity() != null) {
            // InitialActivity may route twice; only the first counts
        }
        return next;
    }
}

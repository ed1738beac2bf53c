/*
 * Checks a mobile number, hands it to Firebase phone verification and, once a credential signs in,
 * stores the results in shared preferences before opening the address screen. One button handler,
 * moveNext, serves both stages. While no verification id is held it sends the number; once
 * onCodeSent has stored an id and shown the code field, it builds a credential from the typed
 * code. Automatic verification enters signIn straight from the callbacks, so the signingIn flag
 * keeps the two routes from signing in twice. The saved number and user id let a returning user
 * who is still signed in skip verification.
 */
package uk.co.dortetor.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthProvider;

import java.util.concurrent.TimeUnit;

import uk.co.dortetor.illuminaticlub.R;

/**
 * Mobile number step of the sign-up flow. The number is verified by phone (a code sent by text,
 * or verified at once), which signs the user in to Firebase. The number, the Firebase user id and
 * the verification id and code are saved, then the address step follows. A sideways fling can
 * trigger Back.
 */
public class MobileNumberActivity extends AppCompatActivity implements GestureDetector.OnGestureListener {
    private static final String TAG = "MobileNumberActivity";

    /**
     * Minimum horizontal distance in pixels, and speed in pixels per second, that a fling must
     * exceed to count as a swipe.
     */
    private static final int SWIPE_THRESHOLD = 100;
    private static final int SWIPE_VELOCITY_THRESHOLD = 100;

    private GestureDetectorCompat gestureCompact;
    private EditText editMobileNumber;
    private EditText editCode;
    private TextView codeLabel;
    private ProgressBar progressBar;

    private String mobileNumber = "";
    /**
     * Empty until Firebase reports a sent code; moveNext treats a non-empty id with a visible code
     * field as the code stage.
     */
    private String verificationId = "";
    /**
     * True while a sign-in request is outstanding; both moveNext and signIn return at once while
     * it is set.
     */
    private boolean signingIn = false;

    /**
     * Answers to verifyPhoneNumber; they change the views directly and read or write the fields
     * shared with moveNext and signIn.
     */
    private final PhoneAuthProvider.OnVerificationStateChangedCallbacks callbacks =
            new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                @Override
                public void onVerificationCompleted(@NonNull PhoneAuthCredential credential) {
                    // The number was verified without the code being typed.
                    Log.d(TAG, "onVerificationCompleted");
                    // Instant or automatic verification may carry no SMS code, in which case
                    // signIn stores an empty code.
                    signIn(credential, credential.getSmsCode());
                }

                @Override
                public void onVerificationFailed(@NonNull FirebaseException e) {
                    Log.d(TAG, "onVerificationFailed: " + e);
                    progressBar.setVisibility(View.GONE);
                    // Only the progress bar and the number field change; the code field keeps its
                    // visibility, and the user can send the number again.
                    editMobileNumber.setError(getString(R.string.text_mobile_verification_failed));
                }

                @Override
                public void onCodeSent(@NonNull String id, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                    Log.d(TAG, "onCodeSent");
                    // Stored before the code field appears, so the next tap on the button builds a
                    // credential instead of sending the number again.
                    verificationId = id;
                    progressBar.setVisibility(View.GONE);
                    codeLabel.setVisibility(View.VISIBLE);
                    editCode.setVisibility(View.VISIBLE);
                    editCode.requestFocus();
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mobile_number_view);
        this.gestureCompact = new GestureDetectorCompat(this, this);

        editMobileNumber = findViewById(R.id.mobile_number_edit);
        editCode = findViewById(R.id.mobile_code_edit);
        codeLabel = findViewById(R.id.mobile_code_label);
        progressBar = findViewById(R.id.mobile_number_progressbar);

        // A previously saved number is filled in, so a returning user sees their earlier entry.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        editMobileNumber.setText(prefs.getString(getString(R.string.preference_mobile_number_def), ""), TextView.BufferType.EDITABLE);
        editMobileNumber.setFocusableInTouchMode(true);
        editMobileNumber.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            // SHOW_FORCED opens the keyboard for the focused number field without waiting for a
            // tap.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /** Called when the user taps the next button: verifies the number, or checks the typed code. */
    public void moveNext(View view) {
        // A tap during sign-in is ignored so that a second credential is not sent while the first
        // is pending.
        if (signingIn) {
            return;
        }
        // Both conditions are needed: sending a new number clears the id, so a code field that is
        // still visible does not, alone, send a code against an old id.
        if (editCode.getVisibility() == View.VISIBLE && !verificationId.isEmpty()) {
            String code = editCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                editCode.setError(getString(R.string.text_enter_verification_code));
                return;
            }
            // The typed code is passed on too, so that it can be saved with the verification id.
            signIn(PhoneAuthProvider.getCredential(verificationId, code), code);
            return;
        }

        // Spaces and dashes are dropped, e.g. "07700 900-123" is kept as "07700900123".
        String number = editMobileNumber.getText().toString().replaceAll("[\\s-]", "");
        if (TextUtils.isEmpty(number)) {
            editMobileNumber.setError(getString(R.string.text_enter_mobile_number));
            return;
        }
        // Accepts an optional leading plus and then 10 to 15 digits. "07700900123" (11 digits) and
        // "+447700900123" (12) pass, "0770090" (7) fails, and any other character left after
        // stripping fails.
        if (!number.matches("\\+?[0-9]{10,15}")) {
            editMobileNumber.setError(getString(R.string.text_enter_valid_mobile_number));
            return;
        }
        // Kept in a field for signIn, which may run later from a callback and saves this value.
        mobileNumber = number;

        // Already signed in with this number (e.g. back from the next step): go straight on.
        SharedPreferences prefs = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // The saved number and the saved user id must both match the current Firebase user; a
        // different number or user falls through to a fresh verification.
        if (user != null && number.equals(prefs.getString(getString(R.string.preference_mobile_number_def), ""))
                && user.getUid().equals(prefs.getString(getString(R.string.preference_mAuth_uid), ""))) {
            startActivity(new Intent(this, AddressActivity.class));
            return;
        }

        // Cleared so that only the reply for this number can supply the id the code stage uses.
        verificationId = "";
        progressBar.setVisibility(View.VISIBLE);
        // The timeout is how long Firebase waits for automatic SMS retrieval; passing the activity
        // ties the callbacks to its lifecycle.
        PhoneAuthProvider.getInstance().verifyPhoneNumber(toInternational(number), 60, TimeUnit.SECONDS, this, callbacks);
    }

    /**
     * The number in international form for the verification, UK numbers assumed:
     * "07700900123" gives "+447700900123", "0044..." gives "+44...".
     */
    private String toInternational(String number) {
        if (number.startsWith("+")) {
            return number;
        } else if (number.startsWith("00")) {
            return "+" + number.substring(2);
        } else if (number.startsWith("0")) {
            return "+44" + number.substring(1);
        }
        // A number with no leading plus or zero only gains a plus: "447700900123" gives
        // "+447700900123".
        return "+" + number;
    }

    private void signIn(PhoneAuthCredential credential, final String code) {
        if (signingIn) {
            return;
        }
        // Set before the request and cleared in the listener whichever way it ends, so after a
        // failure the user can try again.
        signingIn = true;
        progressBar.setVisibility(View.VISIBLE);
        // Registered with the activity, so the listener is dropped when the activity stops and
        // does not touch its views afterwards.
        FirebaseAuth.getInstance().signInWithCredential(credential).addOnCompleteListener(this, task -> {
            signingIn = false;
            progressBar.setVisibility(View.GONE);
            // The user is read from FirebaseAuth rather than from the task result; the success
            // branch needs both a successful task and a user.
            FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
            if (task.isSuccessful() && user != null) {
                SharedPreferences.Editor ed = getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE).edit();
                ed.putString(getString(R.string.preference_mobile_number_def), mobileNumber);
                // This uid is what moveNext later compares with the current user to skip
                // verification.
                ed.putString(getString(R.string.preference_mAuth_uid), user.getUid());
                ed.putString(getString(R.string.preference_firebase_verification_id), verificationId);
                ed.putString(getString(R.string.preference_firebase_verification_code), code == null ? "" : code);
                // commit() writes synchronously, so the values are stored before the next screen starts.
                ed.commit();

                startActivity(new Intent(MobileNumberActivity.this, AddressActivity.class));
            } else {
                Log.d(TAG, "signInWithCredential failed: " + task.getException());
                // After a failure the user stays on this screen with the code field as it was, so
                // a corrected code can be typed and sent again.
                Snackbar mySnackbar = Snackbar.make(findViewById(R.id.mobile_number_view), R.string.text_mobile_verification_failed, Snackbar.LENGTH_LONG);
                mySnackbar.getView().setBackgroundColor(ContextCompat.getColor(MobileNumberActivity.this, R.color.colorPrimary));
                mySnackbar.setTextColor(ContextCompat.getColor(MobileNumberActivity.this, R.color.menuIcon));
                mySnackbar.show();
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Views get the event first, then the detector sees it too, so a fling across the fields
        // still registers.
        super.dispatchTouchEvent(event);
        // The detector's answer is returned in place of the result from the views.
        return gestureCompact.onTouchEvent(event);
    }

    @Override
    public boolean onDown(@NonNull MotionEvent motionEvent) {
        // GestureDetector still follows the whole gesture after onDown returns false, so onFling
        // is reached.
        return false;
    }

    @Override
    public void onShowPress(@NonNull MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(@NonNull MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(@NonNull MotionEvent motionEvent, @NonNull MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(@NonNull MotionEvent motionEvent) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = false;
        // If reading the start or end event throws, the exception is printed and the fling is
        // reported as unhandled.
        try {
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            // Only mostly horizontal flings past both thresholds count; a fling to the right goes back.
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                    // diffX is start minus end, so a positive value means the finger moved left.
                    // For example, start x 400 and end x 150 give 250, past the 100-pixel
                    // threshold, and this branch only logs.
                    if (diffX > 0) {
                        Log.d("TAG", "onFling: Right Swipe");
                    } else {
                        Log.d("TAG", "onFling: Left Swipe");
                        // Movement to the right, e.g. from x 100 to x 400 (diffX −300), runs the
                        // normal Back handling.
                        onBackPressed();
                    }
                    result = true;
                }
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return result;
    }
}

// Stand-in for Firebase Auth (not served by the registry; sign-in: a plain stand-in): phone verification. A
// well-formed number (10-15 digits, optional leading +; spaces and dashes ignored) gets a verification id and an SMS
// code derived from it, and is verified at once; any other number fails. Callbacks run on the main looper.
package com.google.firebase.auth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.firebase.FirebaseException;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.concurrent.TimeUnit;

/**
 * No SMS or network request is made: the timeout, activity and resending token play no part, and
 * both onCodeSent and onVerificationCompleted are posted for every well-formed number, whereas
 * Firebase sends a real code and completes only on instant verification or auto-retrieval.
 */
public class PhoneAuthProvider {

    private static final String ID_PREFIX = "verification:";
    private static final PhoneAuthProvider INSTANCE = new PhoneAuthProvider();

    public abstract static class OnVerificationStateChangedCallbacks {

        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException exception);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }

    public static class ForceResendingToken {

        ForceResendingToken() {
        }
    }

    private PhoneAuthProvider() {
    }

    public static PhoneAuthProvider getInstance() {
        return INSTANCE;
    }

    public static PhoneAuthCredential getCredential(String verificationId, String smsCode) {
        return new PhoneAuthCredential(verificationId, smsCode);
    }

    public void verifyPhoneNumber(final String phoneNumber, long timeout, TimeUnit unit, Activity activity,
                                  final OnVerificationStateChangedCallbacks callbacks) {
        Handler main = new Handler(Looper.getMainLooper());
        final String number = normalize(phoneNumber);
        if (number == null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    callbacks.onVerificationFailed(new FirebaseException(
                            "The format of the phone number is incorrect: " + phoneNumber));
                }
            });
            return;
        }
        // Firebase returns an opaque id from its servers; here the id is the prefix plus the
        // normalized number, which verifiedNumber reads back.
        final String verificationId = ID_PREFIX + number;
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onCodeSent(verificationId, new ForceResendingToken());
            }
        });
        main.post(new Runnable() {
            @Override
            public void run() {
                callbacks.onVerificationCompleted(new PhoneAuthCredential(verificationId, smsCode(number)));
            }
        });
    }

    private static String normalize(String phoneNumber) {
        String number = phoneNumber == null ? "" : phoneNumber.replaceAll("[\\s-]", "");
        return number.matches("\\+?[0-9]{10,15}") ? number : null;
    }

    private static String smsCode(String number) {
        return String.format(java.util.Locale.ROOT, "%06d", Integer.parseInt(sha256(number).substring(0, 7), 16) % 1000000);
    }

    /** The number a credential verifies, or null when its id or code is not one this provider sent. */
    static String verifiedNumber(AuthCredential credential) {
        if (!(credential instanceof PhoneAuthCredential)) {
            return null;
        }
        PhoneAuthCredential phone = (PhoneAuthCredential) credential;
        String id = phone.verificationId;
        String number = id != null && id.startsWith(ID_PREFIX) ? normalize(id.substring(ID_PREFIX.length())) : null;
        return number != null && smsCode(number).equals(phone.getSmsCode()) ? number : null;
    }

    /** A 28-character user id derived from the number. */
    static String uidFor(String number) {
        return "u" + sha256("uid:" + number).substring(0, 27);
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

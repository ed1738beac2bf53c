// Stand-in for Firebase Auth (not served by the registry; sign-in: a plain stand-in): holds the signed-in user of
// this process; a phone credential from PhoneAuthProvider signs in the user derived from its number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    synchronized void signOut(FirebaseUser user) {
        if (currentUser == user) {
            currentUser = null;
        }
    }

    /** Succeeds when the credential carries the code sent for its verification id; listeners run on the main looper. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        String number = PhoneAuthProvider.verifiedNumber(credential);
        if (number == null) {
            return Tasks.forException(new FirebaseException("The verification code or id is invalid"));
        }
        final FirebaseUser user = new FirebaseUser(PhoneAuthProvider.uidFor(number), number);
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}

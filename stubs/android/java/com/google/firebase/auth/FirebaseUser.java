// Stand-in for Firebase Auth (not served by the registry; sign-in: a plain stand-in): the signed-in user, whose id is
// derived from the verified phone number.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseUser {

    private final String uid;
    private final String phoneNumber;

    FirebaseUser(String uid, String phoneNumber) {
        this.uid = uid;
        this.phoneNumber = phoneNumber;
    }

    public String getUid() {
        return uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /** Succeeds for a valid credential of this user's phone number. */
    public Task<Void> reauthenticate(AuthCredential credential) {
        if (!phoneNumber.equals(PhoneAuthProvider.verifiedNumber(credential))) {
            return Tasks.forException(new FirebaseException("The credential does not verify this user"));
        }
        return Tasks.forResult(null);
    }

    /** Deletes the account: the user is signed out. */
    public Task<Void> delete() {
        FirebaseAuth.getInstance().signOut(this);
        return Tasks.forResult(null);
    }
}

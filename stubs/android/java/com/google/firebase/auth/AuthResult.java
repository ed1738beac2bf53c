// Stand-in for Firebase Auth (not served by the registry; sign-in: a plain stand-in): the result of a sign-in.
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}

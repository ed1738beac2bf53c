// Stand-in for Firebase Auth (not served by the registry; sign-in: a plain stand-in): what a user signs in with.
package com.google.firebase.auth;

public abstract class AuthCredential {

    AuthCredential() {
    }
}

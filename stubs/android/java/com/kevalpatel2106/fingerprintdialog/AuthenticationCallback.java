// Stand-in for fingerprint-dialog-compat's AuthenticationCallback (com.kevalpatel2106, not served by the
// registry): the outcomes the app's callers handle.
package com.kevalpatel2106.fingerprintdialog;

public interface AuthenticationCallback {
    void fingerprintAuthenticationNotSupported();

    void hasNoFingerprintEnrolled();

    void onAuthenticationError(int errorCode, CharSequence errString);

    void onAuthenticationHelp(int helpCode, CharSequence helpString);

    void authenticationCanceledByUser();

    void onAuthenticationFailed();

    void onAuthenticationSucceeded();
}

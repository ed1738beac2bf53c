// Stand-in for fingerprint-dialog-compat's FingerprintDialogBuilder (com.kevalpatel2106, not served by the
// registry; device: plain stand-in): there is no fingerprint hardware here, so show() displays nothing and
// reports fingerprintAuthenticationNotSupported() on the main looper.
package com.kevalpatel2106.fingerprintdialog;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.FragmentManager;

public class FingerprintDialogBuilder {
    private CharSequence title;
    private CharSequence subtitle;
    private CharSequence description;
    private CharSequence negativeButton;

    public FingerprintDialogBuilder(Context context) {
    }

    public FingerprintDialogBuilder setTitle(CharSequence title) {
        this.title = title;
        return this;
    }

    public FingerprintDialogBuilder setSubtitle(CharSequence subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public FingerprintDialogBuilder setDescription(CharSequence description) {
        this.description = description;
        return this;
    }

    public FingerprintDialogBuilder setNegativeButton(CharSequence negativeButton) {
        this.negativeButton = negativeButton;
        return this;
    }

    public void show(FragmentManager fragmentManager, AuthenticationCallback callback) {
        new Handler(Looper.getMainLooper()).post(callback::fingerprintAuthenticationNotSupported);
    }
}

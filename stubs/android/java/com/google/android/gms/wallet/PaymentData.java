// Stand-in for Google Pay's PaymentData (play-services-wallet, not served by the registry; billing: unpaid):
// the payment JSON carried in a result intent; getFromIntent gives null when the intent carries none.
package com.google.android.gms.wallet;

import android.content.Intent;

public final class PaymentData {
    static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

    private final String json;

    private PaymentData(String json) {
        this.json = json;
    }

    public static PaymentData getFromIntent(Intent intent) {
        if (intent == null) {
            return null;
        }
        String json = intent.getStringExtra(EXTRA_PAYMENT_DATA);
        return json == null ? null : new PaymentData(json);
    }

    public String toJson() {
        return json;
    }
}

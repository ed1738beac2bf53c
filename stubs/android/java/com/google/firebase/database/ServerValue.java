// Stand-in for Firebase Realtime Database (not served by the registry): a placeholder replaced by the current time
// (epoch milliseconds, a Long) when a write stores it.
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");

    private ServerValue() {
    }
}

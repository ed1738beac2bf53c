// Stand-in for Firebase Storage (not served by the registry): one process-wide in-memory bucket; the bytes put are
// kept by path and handed back (also to Glide through FirebaseUI's image loader stand-in).
package com.google.firebase.storage;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    static final Map<String, byte[]> files = new ConcurrentHashMap<>();

    private FirebaseStorage() {
    }

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference("");
    }

    /** Empties the bucket (for tests and the launcher). */
    public static void reset() {
        files.clear();
    }
}

// Stand-in for Firebase Realtime Database (not served by the registry): thrown when a value cannot be stored or
// mapped into the requested type.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {

    public DatabaseException(String message) {
        super(message);
    }

    public DatabaseException(String message, Throwable cause) {
        super(message, cause);
    }
}

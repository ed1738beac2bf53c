// Stand-in for Firebase Realtime Database (not served by the registry): subclassed anonymously to name a generic
// type for DataSnapshot.getValue(GenericTypeIndicator).
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}

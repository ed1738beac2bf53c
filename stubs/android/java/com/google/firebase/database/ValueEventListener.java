// Stand-in for Firebase Realtime Database (not served by the registry): the value listener the app implements.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}

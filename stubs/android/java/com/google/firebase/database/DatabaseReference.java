// Stand-in for Firebase Realtime Database (not served by the registry): a path in the in-memory tree, with its writes.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(List<String> path) {
        super(path, 0);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(Store.concat(path, pathString));
    }

    /** A child with a new unique key; keys made later sort after keys made earlier. Nothing is written. */
    public DatabaseReference push() {
        return child(Store.pushKey());
    }

    /** The last part of the path; null for the root. */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Replaces the data here: an app object (its getters and public fields), a Map, a List, a String, a number,
     * a Boolean or ServerValue.TIMESTAMP; null removes it. */
    public Task<Void> setValue(Object value) {
        Store.write(path, Collections.singletonMap("", value));
        return Tasks.forResult(null);
    }

    /** Sets each key (a child path such as "a/b/c") to its value at once; a null value removes that child. */
    public Task<Void> updateChildren(Map<String, Object> update) {
        Store.write(path, update);
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        return setValue(null);
    }

    @Override
    public String toString() {
        return "/" + String.join("/", path);
    }
}

// Stand-in for Firebase Realtime Database (not served by the registry): a read of a path, optionally cut to its last
// children by key; listeners added here are called on the main looper.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final List<String> path;
    final int limitLast;

    Query(List<String> path, int limitLast) {
        this.path = path;
        this.limitLast = limitLast;
    }

    /** Children are always kept in key order here, so this only names the order. */
    public Query orderByKey() {
        return new Query(path, limitLast);
    }

    public Query limitToLast(int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Limit must be a positive integer");
        }
        return new Query(path, limit);
    }

    /** Called with the current data, then again whenever the data under this path changes. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        Store.addValue(this, listener);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        Store.readOnce(this, listener);
    }

    /** Called with onChildAdded for each child there now, then for every child added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        Store.addChild(this, listener);
        return listener;
    }

    /** Stops a listener added at this same path. */
    public void removeEventListener(ValueEventListener listener) {
        Store.remove(path, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        Store.remove(path, listener);
    }
}

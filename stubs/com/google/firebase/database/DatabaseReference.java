// Stand-in for the hosted realtime database's reference to one node of the tree.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference {
    public final FirebaseDatabase database;
    /** Segments joined by '/', "" for the root. */
    public final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The path may hold several segments separated by '/'. */
    public DatabaseReference child(String childPath) {
        StringBuilder joined = new StringBuilder(path);
        for (String key : childPath.split("/")) {
            if (key.isEmpty()) continue;
            if (joined.length() > 0) joined.append('/');
            joined.append(key);
        }
        return new DatabaseReference(database, joined.toString());
    }

    /** A Map node or a plain value; null removes the node. Notifies this node's listeners. */
    public void setValue(Object value) {
        database.set(path, keys(), value);
    }

    /** Delivers the node's value now, and again after each later setValue on this node. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
        String[] keys = keys();
        listener.onDataChange(new DataSnapshot(keys, FirebaseDatabase.copy(database.get(keys))));
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        List<ValueEventListener> list = database.listeners.get(path);
        if (list != null) list.remove(listener);
    }

    private String[] keys() {
        return path.isEmpty() ? new String[0] : path.split("/");
    }
}

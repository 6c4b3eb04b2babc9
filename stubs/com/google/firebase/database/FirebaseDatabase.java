// Stand-in for the hosted realtime database's client: one in-process tree of values.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static FirebaseDatabase instance;

    /** The tree: a Map node (key → child) or a plain value; null when empty. */
    public Object root;
    /** Node path ("a/b", "" for the root) → its listeners. */
    public final Map<String, List<ValueEventListener>> listeners = new HashMap<>();

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) {
            instance = new FirebaseDatabase();
        }
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    Object get(String[] keys) {
        Object node = root;
        for (String key : keys) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    void set(String path, String[] keys, Object value) {
        if (keys.length == 0) {
            root = copy(value);
        } else {
            if (!(root instanceof Map)) root = new HashMap<String, Object>();
            Map<String, Object> node = (Map<String, Object>) root;
            for (int i = 0; i < keys.length - 1; i++) {
                Object child = node.get(keys[i]);
                if (!(child instanceof Map)) {
                    child = new HashMap<String, Object>();
                    node.put(keys[i], child);
                }
                node = (Map<String, Object>) child;
            }
            if (value == null) node.remove(keys[keys.length - 1]);
            else node.put(keys[keys.length - 1], copy(value));
        }
        List<ValueEventListener> list = listeners.get(path);
        if (list != null) {
            // A copy, as a listener may add listeners or set values itself.
            for (ValueEventListener listener : new ArrayList<>(list)) {
                listener.onDataChange(new DataSnapshot(keys, copy(value)));
            }
        }
    }

    /** Map nodes are copied into the tree (and out to snapshots), so callers never share them. */
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> node = new HashMap<>();
        for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
            if (entry.getValue() != null) node.put(String.valueOf(entry.getKey()), copy(entry.getValue()));
        }
        return node;
    }
}

/*
 * Part of the in-memory replacement of the Firebase Realtime Database: a path in its tree. A write
 * copies the maps on its path, so listeners can be told how the tree before it differs.
 */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class DatabaseReference {
    private static long lastPushKey;
    private final FirebaseDatabase database;
    private final List<String> path;

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Key characters go unchecked, whereas Firebase throws for keys containing . # $ [ or ].
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String name : pathString.split("/")) if (!name.isEmpty()) childPath.add(name);
        return new DatabaseReference(database, childPath);
    }

    /** A child with a new key that sorts after all keys pushed before it; nothing is written. */
    public DatabaseReference push() {
        // Keys are a dash and a number, unlike Firebase's twenty-character push ids.
        synchronized (DatabaseReference.class) {
            lastPushKey = Math.max(lastPushKey + 1, System.currentTimeMillis() * 1000);
            return child("-" + lastPushKey);
        }
    }

    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /** Stores a value or a map of children here; null deletes. Nothing changes while signed out. */
    public void setValue(Object value) {
        // Returns void and drops the write silently, where Firebase returns a Task that fails.
        if (!database.isSignedIn()) return;
        Object before = database.root;
        database.root = with(before, 0, value);
        // Listeners hear the change synchronously, inside setValue, unlike Firebase, which
        // delivers events later on the main thread.
        for (Map.Entry<ChildEventListener, List<String>> entry : new ArrayList<>(database.listeners.entrySet())) {
            tell(entry.getKey(), children(at(before, entry.getValue())), children(at(database.root, entry.getValue())));
        }
    }

    /** Hears onChildAdded for each child already here, then the changes; cancelled while signed out. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        if (!database.isSignedIn()) {
            listener.onCancelled(new DatabaseError("Permission denied"));
        } else {
            database.listeners.put(listener, path);
            tell(listener, Collections.emptyMap(), children(at(database.root, path)));
        }
        return listener;
    }

    public void removeEventListener(ChildEventListener listener) {
        database.listeners.remove(listener, path);
    }

    @SuppressWarnings("unchecked")
    private Object with(Object node, int depth, Object value) {
        if (depth == path.size()) return value instanceof Map ? new TreeMap<>((Map<String, Object>) value) : value;
        Map<String, Object> copy = new TreeMap<>(children(node));
        Object child = with(copy.get(path.get(depth)), depth + 1, value);
        if (child == null) copy.remove(path.get(depth));
        else copy.put(path.get(depth), child);
        return copy.isEmpty() ? null : copy;
    }

    private static Object at(Object node, List<String> path) {
        for (String name : path) node = children(node).get(name);
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    private static void tell(ChildEventListener listener, Map<String, Object> before, Map<String, Object> after) {
        for (Map.Entry<String, Object> child : before.entrySet()) {
            if (!after.containsKey(child.getKey())) listener.onChildRemoved(new DataSnapshot(child.getKey(), child.getValue()));
        }
        String previous = null;
        for (Map.Entry<String, Object> child : after.entrySet()) {
            DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
            if (!before.containsKey(child.getKey())) listener.onChildAdded(snapshot, previous);
            else if (!before.get(child.getKey()).equals(child.getValue())) listener.onChildChanged(snapshot, previous);
            previous = child.getKey();
        }
    }
}

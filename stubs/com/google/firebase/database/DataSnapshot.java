/* Part of the in-memory replacement of the Firebase Realtime Database: one child's key and value. */
package com.google.firebase.database;

/**
 * Lacks Firebase's child, exists, getChildren and other readers.
 */
public class DataSnapshot {
    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + key + ", value = " + value + " }";
    }
}

/* Part of the in-memory replacement of the Firebase Realtime Database: why a listener was cancelled. */
package com.google.firebase.database;

/**
 * Has no getCode or getMessage, unlike Firebase.
 */
public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}

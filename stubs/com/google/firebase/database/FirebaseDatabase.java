/*
 * In-memory replacement of the Firebase Realtime Database server (none can be reached here): one
 * tree per FirebaseApp, at the database URL of the app's options, under the rule of a new project
 * (auth != null): nobody signed in to the app may read or write.
 */
package com.google.firebase.database;

import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;

import java.net.URI;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseDatabase {
    private static final Map<FirebaseApp, FirebaseDatabase> instances = new IdentityHashMap<>();
    private final FirebaseApp app;
    private final URI url;
    /** The stored tree: a value, or a sorted map of children; null where nothing is stored. */
    Object root;
    final Map<ChildEventListener, List<String>> listeners = new LinkedHashMap<>();

    private FirebaseDatabase(FirebaseApp app) {
        this.app = app;
        url = URI.create(app.getOptions().getDatabaseUrl());
    }

    public static synchronized FirebaseDatabase getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, FirebaseDatabase::new);
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, List.of());
    }

    public DatabaseReference getReferenceFromUrl(String url) {
        URI uri = URI.create(url);
        // Throws IllegalArgumentException here, where Firebase throws DatabaseException.
        if (!this.url.getHost().equals(uri.getHost())) {
            throw new IllegalArgumentException(url + " is not in " + this.url);
        }
        return getReference().child(uri.getPath());
    }

    boolean isSignedIn() {
        return FirebaseAuth.getInstance(app).getCurrentUser() != null;
    }
}

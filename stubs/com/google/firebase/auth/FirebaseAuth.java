/*
 * Stand-in for Firebase Authentication (a sign-in service, not rebuilt here), one per FirebaseApp:
 * an anonymous sign-in succeeds with a fresh user id; the auth-state listeners hear of each sign-in
 * and sign-out.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final Map<FirebaseApp, FirebaseAuth> instances = new IdentityHashMap<>();
    private final List<AuthStateListener> listeners = new ArrayList<>();
    private FirebaseUser currentUser;

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    public static synchronized FirebaseAuth getInstance(FirebaseApp app) {
        return instances.computeIfAbsent(app, a -> new FirebaseAuth());
    }

    public void addAuthStateListener(AuthStateListener listener) {
        // Not called on registration, unlike Firebase, which calls a new listener at once.
        listeners.add(listener);
    }

    public void removeAuthStateListener(AuthStateListener listener) {
        listeners.remove(listener);
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInAnonymously() {
        // A fresh user on each call, where Firebase keeps an anonymous user already signed in.
        setCurrentUser(new FirebaseUser(UUID.randomUUID().toString()));
        return Tasks.forResult(new AuthResult() {});
    }

    public void signOut() {
        setCurrentUser(null);
    }

    private void setCurrentUser(FirebaseUser user) {
        currentUser = user;
        for (AuthStateListener listener : new ArrayList<>(listeners)) listener.onAuthStateChanged(this);
    }
}

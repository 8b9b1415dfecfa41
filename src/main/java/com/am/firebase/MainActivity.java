/*
 * Wraps Firebase setup and anonymous sign-in behind one lazily created instance reached through
 * Instance(), with callbacks shaped for a Unity host. Initialize must run first: it stores the
 * default FirebaseApp in a static field that SignIn and MyRealtimeDatabase both read. SignIn then
 * gets the auth object, swaps in the caller's auth state listener and starts an anonymous sign-in
 * whose result is reported through a CompletionListener.
 */
package com.am.firebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.unity3d.player.UnityPlayer;

public class MainActivity {
    private static final String TAG = "Firebase";

    private static MainActivity _instance;
    private FirebaseAuth.AuthStateListener mAuthListener;

    public static FirebaseApp firebaseApp;


    /**
     * Set only by the first Initialize call and only used there, to decide whether to log.
     */
    public static boolean debug = false;

    private FirebaseAuth mAuth;
    /**
     * Makes Initialize take effect once; later calls keep the first debug value.
     */
    private boolean isInitialized = false;

    private MyRealtimeDatabase myRealtimeDatabase;

    public interface CompletionListener {
        void onComplete();
    }

    /**
     * The completion handler reads this field when it fires, not the argument it was created with,
     * so if SignIn is called twice before the first finishes, both completions reach the newer
     * listener.
     */
    private CompletionListener mCListner;

    public interface ChildEventListener {
        void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName);

        void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName);

        void onChildRemoved(@NonNull DataSnapshot dataSnapshot);

        void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String previousChildName);

        void onCancelled(@NonNull DatabaseError databaseError);
    }


    public static MainActivity Instance() {
        if (_instance == null) {
            _instance = new MainActivity();
        }

        return _instance;
    }


    public void Initialize(boolean _debug) {

        if (!isInitialized) {
            isInitialized = true;
            debug = _debug;
            if (debug) Log.w(TAG, "OnCreate Firebase Activity");

            // getInstance() returns the default app and throws IllegalStateException if Firebase
            // has not been set up in the process.
            firebaseApp = FirebaseApp.getInstance();
        }
    }

    public boolean IsSignedIn() {
        // Stays false until SignIn has created mAuth, even if a user exists.
        if (mAuth != null && mAuth.getCurrentUser() != null) return true;
        return false;
    }

    public void SignIn(FirebaseAuth.AuthStateListener authListener, CompletionListener completionListener) {

        if (mAuth == null) mAuth = FirebaseAuth.getInstance(firebaseApp);
        // Removing the earlier listener keeps exactly one registered across repeated SignIn calls.
        if (mAuthListener != null) mAuth.removeAuthStateListener(mAuthListener);
        mAuthListener = authListener;
        mCListner = completionListener;

        mAuth.addAuthStateListener(mAuthListener);
        // Binding to the Unity activity makes the callback run on its main thread and drop when
        // that activity stops.
        mAuth.signInAnonymously().addOnCompleteListener(UnityPlayer.currentActivity, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {


                Log.d(TAG, "signInAnonymously:onComplete:" + task.isSuccessful());
                // Runs on success and on failure alike, so callers must check IsSignedIn to learn
                // the outcome.
                mCListner.onComplete();

                if (!task.isSuccessful()) {
                    Log.d(TAG, "signInAnonymously error", task.getException());
                } else {
                    Log.d(TAG, "signInAnonymously");
                }
            }
        });
    }

    public void SignOut() {

        // Before any SignIn there is no auth object and this does nothing.
        if (mAuth != null) {
            mAuth.signOut();
        }
    }


}

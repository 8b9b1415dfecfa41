/*
 * Builds what a Unity game holds before it calls the plugin: a live Activity and the default
 * FirebaseApp with a database URL. play then runs one session end to end: initialize, anonymous
 * sign-in, leaderboard writes heard through AttachToEvents, detach, then sign-out. Setting
 * ShadowLog.stream prints log lines to standard out beside the println output.
 */
package com.am.firebase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays the Unity game's part, which Unity itself can't play here.
 * Run with: mvn -q test -Dtest=UnityExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityExample {
    /**
     * The in-memory database takes its host from this URL and rejects any other. PluginTest
     * appends paths to it.
     */
    static final String DATABASE_URL = "https://example-game-default-rtdb.firebaseio.com";

    /** What the game has before it calls the plug-in: its activity and the default FirebaseApp. */
    static void startGame() {
        // setup() takes the activity through create, start and resume.
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        FirebaseApp.initializeApp(UnityPlayer.currentActivity, new FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1")
                .setDatabaseUrl(DATABASE_URL).build());
    }

    @Test
    public void play() {
        ShadowLog.stream = System.out;
        startGame();
        MainActivity firebase = MainActivity.Instance();
        firebase.Initialize(true);
        firebase.SignIn(auth -> System.out.println("Auth state: user " + (auth.getCurrentUser() == null ? null : auth.getCurrentUser().getUid())),
                () -> System.out.println("Sign-in complete; signed in: " + firebase.IsSignedIn()));
        // Runs the posted sign-in completion. Writes made while signed out would be dropped.
        shadowOf(Looper.getMainLooper()).idle();

        MyRealtimeDatabase database = new MyRealtimeDatabase("Leaderboard");
        database.AttachToEvents("scores");
        database.Insert("scores/anna", 10);
        database.Insert("scores/anna", 12);
        // The pushed key becomes a new child name. Only this Insert stores anything.
        database.Insert("scores/" + database.Push("scores"), 5);
        database.Remove("scores/anna");
        database.DetachFromEvents();
        database.Insert("scores/bob", 3);
        firebase.SignOut();
        System.out.println("Signed in: " + firebase.IsSignedIn());
    }
}

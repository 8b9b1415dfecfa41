/*
 * Robolectric tests drive the object MainActivity.Instance returns and MyRealtimeDatabase against
 * the in-memory Firebase classes. Before each test, the static singleton and every registered
 * FirebaseApp are cleared, and startGame registers a new default app, so auth state and the stored
 * tree start empty. Sign-in finishes only once the main looper is idled, so tests that write data
 * go through signedIn first. Child events are checked two ways: recorder lists for listener
 * interfaces, and the lines logged under the tag Unity for events sent to a game object.
 */
package com.am.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginTest {

    @Before
    public void startGame() throws Exception {
        // Reflection clears the private static _instance, so a test never starts with the object
        // an earlier test left there.
        Field instance = MainActivity.class.getDeclaredField("_instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // FirebaseApp only lets the default name be registered again after this clear. The auth
        // and database classes keep one instance per app object, so the new app also brings a
        // signed-out user and an empty tree.
        FirebaseApp.clearInstancesForTest();
        UnityExample.startGame();
    }

    /**
     * Runs the sign-in with no-op callbacks, then idles the main looper so the posted completion
     * has run before the caller writes.
     */
    private static MainActivity signedIn() {
        MainActivity firebase = MainActivity.Instance();
        firebase.Initialize(false);
        firebase.SignIn(auth -> { }, () -> { });
        shadowOf(Looper.getMainLooper()).idle();
        return firebase;
    }

    /**
     * Turns each event into one string, so a whole sequence is compared with a single
     * assertEquals. A map value prints as {child=value}.
     */
    private static MainActivity.ChildEventListener recorder(List<String> heard) {
        return new MainActivity.ChildEventListener() {
            public void onChildAdded(DataSnapshot s, String previous) { heard.add("added " + s.getKey() + "=" + s.getValue()); }
            public void onChildChanged(DataSnapshot s, String previous) { heard.add("changed " + s.getKey() + "=" + s.getValue()); }
            public void onChildRemoved(DataSnapshot s) { heard.add("removed " + s.getKey()); }
            public void onChildMoved(DataSnapshot s, String previous) { heard.add("moved"); }
            public void onCancelled(DatabaseError error) { heard.add("cancelled"); }
        };
    }

    /**
     * Gives each message in log order, in the form gameObject.method: message.
     */
    private static List<String> unityMessages() {
        return ShadowLog.getLogsForTag("Unity").stream().map(log -> log.msg).toList();
    }

    @Test
    public void initializeTakesTheDefaultApp() {
        MainActivity.Instance().Initialize(false);
        // assertSame demands the very default instance, not an equal one.
        assertSame(FirebaseApp.getInstance(), MainActivity.firebaseApp);
    }

    @Test
    public void initializeWithoutDefaultAppThrows() {
        // Removes the default app that startGame just registered, so Initialize has none to take.
        FirebaseApp.clearInstancesForTest();
        assertThrows(IllegalStateException.class, () -> MainActivity.Instance().Initialize(false));
    }

    @Test
    public void signInCompletesOnMainThreadAndKeepsOneAuthStateListener() {
        MainActivity firebase = MainActivity.Instance();
        firebase.Initialize(false);
        // One-element arrays let the lambdas count, since captured locals must be effectively
        // final.
        int[] firstListenerCalls = {0}, completions = {0};
        firebase.SignIn(auth -> firstListenerCalls[0]++, () -> completions[0]++);
        // Still zero, because the completion is posted to the main looper rather than run inside
        // SignIn.
        assertEquals(0, completions[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, completions[0]);
        assertTrue(firebase.IsSignedIn());
        assertEquals("signInAnonymously", ShadowLog.getLogsForTag("Firebase").get(1).msg);

        // A second SignIn brings a new listener. The first must still count only the first
        // sign-in, so it may not keep hearing state changes beside the new one.
        firebase.SignIn(auth -> { }, () -> completions[0]++);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, completions[0]);
        assertEquals(1, firstListenerCalls[0]);
    }

    @Test
    public void signOut() {
        MainActivity firebase = signedIn();
        firebase.SignOut();
        assertFalse(firebase.IsSignedIn());
    }

    @Test
    public void openAtRootOrAtUrlOfOwnDatabaseOnly() {
        signedIn();
        // Opening by URL plus /games/1 must reach the same node as the relative path games/1
        // below.
        new MyRealtimeDatabase("Game", UnityExample.DATABASE_URL + "/games/1").Insert("score", 5);
        List<String> heard = new ArrayList<>();
        new MyRealtimeDatabase("Game").AddChildEventListener("games/1", recorder(heard));
        // The listener hears a child written before it was added, because adding replays existing
        // children as added.
        assertEquals(List.of("added score=5"), heard);

        // The in-memory database compares hosts and throws IllegalArgumentException for one not
        // its own.
        assertThrows(IllegalArgumentException.class, () -> new MyRealtimeDatabase("Game", "https://other-game.firebaseio.com/games"));
    }

    @Test
    public void insertPushAndRemove() {
        signedIn();
        MyRealtimeDatabase database = new MyRealtimeDatabase("Game");
        database.Insert("players/anna/score", 10);
        String first = database.Push("players"), second = database.Push("players");
        // Each push key sorts after the one before. Pushing writes nothing, which is why the
        // listener hears only the inserted player.
        assertTrue(first.compareTo(second) < 0);
        List<String> heard = new ArrayList<>();
        database.AddChildEventListener("players", recorder(heard));
        assertEquals(List.of("added anna={score=10}"), heard);

        // Removal deletes the whole node, so the next write there is heard as an add whose map
        // holds level alone.
        database.Remove("players/anna");
        database.Insert("players/anna/level", 2);
        assertEquals(List.of("added anna={score=10}", "removed anna", "added anna={level=2}"), heard);
    }

    @Test
    public void childEventsReachTheCallersInterfaceUntilRemoved() {
        signedIn();
        MyRealtimeDatabase database = new MyRealtimeDatabase("Game");
        List<String> first = new ArrayList<>(), second = new ArrayList<>();
        database.AddChildEventListener("a", recorder(first));
        database.AddChildEventListener("b", recorder(second));
        database.Insert("a/x", 1);
        database.Insert("b/y", 1);
        // Writing y a second time is a change only because the value differs. The same value again
        // would give no event.
        database.Insert("b/y", 2);
        database.Remove("b/y");
        database.RemoveChildEventListener();
        database.Insert("b/z", 3);
        // first stays empty although a/x is written after it was added, so the second
        // AddChildEventListener must take its place.
        assertEquals(List.of(), first);
        assertEquals(List.of("added y=1", "changed y=2", "removed y"), second);
    }

    @Test
    public void childEventsReachTheGameObjectUntilDetached() {
        signedIn();
        MyRealtimeDatabase database = new MyRealtimeDatabase("Game");
        database.AttachToEvents("scores");
        database.Insert("scores/anna", 10);
        database.Insert("scores/anna", 12);
        database.Remove("scores/anna");
        database.DetachFromEvents();
        database.Insert("scores/bob", 3);
        // A removal reports the last value, 12. Nothing arrives for the write after
        // DetachFromEvents.
        assertEquals(List.of("Game.onChildAdded: 10", "Game.onChildChanged: 12", "Game.onChildRemoved: 12"), unityMessages());
    }

    @Test
    public void listenerAddedWhileSignedOutIsCancelled() {
        // Initialized but never signed in, so the database refuses both listeners with onCancelled
        // at once.
        MainActivity.Instance().Initialize(false);
        MyRealtimeDatabase database = new MyRealtimeDatabase("Game");
        List<String> heard = new ArrayList<>();
        database.AddChildEventListener("scores", recorder(heard));
        database.AttachToEvents("scores");
        assertEquals(List.of("cancelled"), heard);
        // The message is the DatabaseError's toString: the prefix DatabaseError: before the fixed
        // Permission denied text.
        assertEquals(List.of("Game.onCancelled: DatabaseError: Permission denied"), unityMessages());
    }
}

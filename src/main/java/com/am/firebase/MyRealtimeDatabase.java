/*
 * Wraps a Realtime Database reference taken from the shared FirebaseApp and offers writes,
 * deletes, push keys and one child listener at a time on a path below that reference. Events reach
 * the caller by one of two routes: AddChildEventListener forwards them to a Java interface, while
 * AttachToEvents sends strings to a named Unity GameObject using the callback names as method
 * names. Both routes share childEventListener and eventNodePath, so either one replaces a listener
 * the other attached. MainActivity.Initialize must run before construction, because the
 * constructors read MainActivity.firebaseApp.
 */
package com.am.firebase;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.unity3d.player.UnityPlayer;

public class MyRealtimeDatabase {

    private static final String TAG = "Firebase";

    /**
     * GameObject that receives the UnitySendMessage calls made by AttachToEvents.
     */
    private String listenerGameObjectName;
    private FirebaseDatabase database;
    private DatabaseReference mFirebaseDatabaseReference;
    private ChildEventListener childEventListener;
    /**
     * Path relative to the base reference; detaching resolves the same child again from it.
     */
    private String eventNodePath;
    private MainActivity.ChildEventListener callerListener;


    public MyRealtimeDatabase(String _listenerGameObjectName) {
        listenerGameObjectName = _listenerGameObjectName;

        database = FirebaseDatabase.getInstance(MainActivity.firebaseApp);
        mFirebaseDatabaseReference = database.getReference();
    }

    public MyRealtimeDatabase(String _listenerGameObjectName, String databaseURL) {
        listenerGameObjectName = _listenerGameObjectName;

        database = FirebaseDatabase.getInstance(MainActivity.firebaseApp);
        // Roots the base reference at the given URL instead of the database root, so every child
        // path below resolves under it.
        mFirebaseDatabaseReference = database.getReferenceFromUrl(databaseURL);
    }


    /**
     * Forwards each callback unchanged to the caller's interface. A listener attached earlier is
     * removed first.
     */
    public void AddChildEventListener(String _eventNodePath, MainActivity.ChildEventListener _callerListener) {

        // Removal looks up the stored path, so it has to happen before eventNodePath is
        // overwritten.
        RemoveChildEventListener();

        callerListener = _callerListener;

        eventNodePath = _eventNodePath;

        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildAdded " + dataSnapshot.toString());
                callerListener.onChildAdded(dataSnapshot, s);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildChanged: " + s + " added val: " + dataSnapshot.getValue() + " added key: " + dataSnapshot.getKey());
                callerListener.onChildChanged(dataSnapshot, s);
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "onChildRemoved: " + dataSnapshot.getValue().toString());

                callerListener.onChildRemoved(dataSnapshot);
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildMoved: " + s);
                callerListener.onChildMoved(dataSnapshot, s);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: " + databaseError);
                callerListener.onCancelled(databaseError);
            }
        };

        // A fresh listener object is made on every call, which is what lets the remove methods
        // target exactly this registration.
        mFirebaseDatabaseReference.child(eventNodePath).addChildEventListener(childEventListener);

    }

    public void AttachToEvents(String _eventNodePath) {


        // Detach from the previous path before switching to the new one
        DetachFromEvents();

        eventNodePath = _eventNodePath;

        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildAdded " + dataSnapshot.toString());
                // Unity gets only the value's string form, not the key; a child holding score 5
                // under a map arrives as "{score=5}".
                UnityPlayer.UnitySendMessage(listenerGameObjectName, "onChildAdded", dataSnapshot.getValue().toString());
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildChanged: " + s + " added val: " + dataSnapshot.getValue() + " added key: " + dataSnapshot.getKey());
                UnityPlayer.UnitySendMessage(listenerGameObjectName, "onChildChanged", dataSnapshot.getValue().toString());
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {
                Log.d(TAG, "onChildRemoved: " + dataSnapshot.getValue().toString());

                UnityPlayer.UnitySendMessage(listenerGameObjectName, "onChildRemoved", dataSnapshot.getValue().toString());


            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {
                Log.d(TAG, "onChildMoved: " + s);
                // Unlike the other callbacks, this sends the whole snapshot's string, key
                // included, rather than just its value.
                UnityPlayer.UnitySendMessage(listenerGameObjectName, "onChildMoved", dataSnapshot.toString());
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                Log.d(TAG, "onCancelled: " + databaseError);
                UnityPlayer.UnitySendMessage(listenerGameObjectName, "onCancelled", databaseError.toString());
            }
        };

        Log.d(TAG, "dodaje listnera " + _eventNodePath);

        // Registered after the new path is stored, so the later detach looks at the same node.
        mFirebaseDatabaseReference.child(eventNodePath).addChildEventListener(childEventListener);
    }

    public void DetachFromEvents() {

        // Both attach methods set the path before the listener, so a non-null listener implies a
        // non-null path; the fields are not cleared afterwards.
        if (childEventListener != null && !eventNodePath.isEmpty()) {
            mFirebaseDatabaseReference.child(eventNodePath).removeEventListener(childEventListener);
        }

    }

    public void Insert(String childNode, Object value) {
        // setValue replaces the whole node at this path, children included.
        mFirebaseDatabaseReference.child(childNode).setValue(value);
    }

    public String Push(String childNode) {
        // push() makes a unique, time-ordered key on the client and writes nothing; the key can
        // then be used with Insert as childNode + "/" + key.
        return mFirebaseDatabaseReference.child(childNode).push().getKey();
    }

    public void Remove(String childNode) {
        // Writing null deletes the node and everything under it.
        mFirebaseDatabaseReference.child(childNode).setValue(null);
    }

    public void RemoveChildEventListener() {
        // Same check and removal as DetachFromEvents, used by AddChildEventListener.
        if (childEventListener != null && !eventNodePath.isEmpty()) {
            mFirebaseDatabaseReference.child(eventNodePath).removeEventListener(childEventListener);
        }
    }

}

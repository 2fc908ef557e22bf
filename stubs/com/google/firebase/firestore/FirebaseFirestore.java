/*
 * Stand-in for Cloud Firestore, whose client and server can't be had here: the members that
 * FirebaseHelper calls, with the documents kept per collection path in this process.
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    /**
     * Collection path to (document id to fields), in the order the documents were first written.
     */
    final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    /**
     * The settings change nothing here.
     */
    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
    }

    public CollectionReference collection(String path) {
        synchronized (collections) {
            if (!collections.containsKey(path)) {
                collections.put(path, new LinkedHashMap<String, Map<String, Object>>());
            }
        }
        return new CollectionReference(this, path);
    }
}

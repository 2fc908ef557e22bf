/*
 * Stand-in for Cloud Firestore's read sources (see FirebaseFirestore); every source reads the
 * documents of this process.
 */
package com.google.firebase.firestore;

public enum Source {
    DEFAULT, SERVER, CACHE
}

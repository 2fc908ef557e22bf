/*
 * Stand-in for Cloud Firestore's settings (see FirebaseFirestore): the documents live in this
 * process, so persistence has nothing to switch.
 */
package com.google.firebase.firestore;

public class FirebaseFirestoreSettings {

    public static class Builder {

        public Builder setPersistenceEnabled(boolean persistenceEnabled) {
            return this;
        }

        public FirebaseFirestoreSettings build() {
            return new FirebaseFirestoreSettings();
        }
    }
}

/*
 * Stand-in for a Cloud Firestore document reference (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DocumentReference {

    static final ObjectMapper mapper = new ObjectMapper();

    final CollectionReference collection;
    final String id;

    DocumentReference(CollectionReference collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /**
     * Creates or overwrites the document with the object's fields.
     */
    @SuppressWarnings("unchecked")
    public Task<Void> set(Object data) {
        Map<String, Object> fields;
        try {
            fields = mapper.convertValue(data, Map.class);
        } catch (IllegalArgumentException e) {
            // An unconvertible object gives a failed Task in this stub, while Firestore's set
            // throws IllegalArgumentException itself.
            return Tasks.forException(e);
        }
        synchronized (collection.firestore.collections) {
            collection.firestore.collections.get(collection.path).put(id, fields);
        }
        return Tasks.forResult(null);
    }
}

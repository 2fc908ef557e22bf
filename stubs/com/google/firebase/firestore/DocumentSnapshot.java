/*
 * Stand-in for a read Cloud Firestore document (see FirebaseFirestore).
 */
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final String id;
    private final Map<String, Object> data;

    DocumentSnapshot(String id, Map<String, Object> data) {
        this.id = id;
        this.data = new HashMap<>(data);
    }

    public String getId() {
        return id;
    }

    public Map<String, Object> getData() {
        return data;
    }

    /**
     * The fields turned back into an object of the given class.
     */
    public <T> T toObject(Class<T> valueType) {
        return DocumentReference.mapper.convertValue(data, valueType);
    }
}

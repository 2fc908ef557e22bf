/*
 * Stand-in for a Cloud Firestore collection (see FirebaseFirestore). Objects are stored as the
 * field maps Jackson makes of them; results come as completed play-services Tasks.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class CollectionReference {

    final FirebaseFirestore firestore;
    final String path;

    CollectionReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(this, id);
    }

    /**
     * Stores the object under a new random id.
     */
    public Task<DocumentReference> add(Object data) {
        final DocumentReference document = document(UUID.randomUUID().toString().replace("-", "").substring(0, 20));
        Task<Void> written = document.set(data);
        if (!written.isSuccessful()) {
            return Tasks.forException(written.getException());
        }
        return Tasks.forResult(document);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> documents = new ArrayList<>();
        synchronized (firestore.collections) {
            for (Map.Entry<String, Map<String, Object>> entry : firestore.collections.get(path).entrySet()) {
                documents.add(new DocumentSnapshot(entry.getKey(), entry.getValue()));
            }
        }
        return Tasks.forResult(new QuerySnapshot(documents));
    }

    public Task<QuerySnapshot> get(Source source) {
        // Source is ignored here; real Firestore reads only its local cache for CACHE.
        return get();
    }
}

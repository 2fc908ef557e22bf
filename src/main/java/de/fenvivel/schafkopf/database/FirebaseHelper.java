/*
 * Wraps Firestore reads and writes and reports their results through five abstract callbacks that
 * a subclass supplies. Each public method starts an asynchronous Firestore task and returns at
 * once. Results come back later through onDataRead, onListRead or onDataWritten, and failures
 * through onError. On both the success and the failure path of every operation, onFinish is the
 * last callback. The constructor sets up the shared db with local persistence, and
 * readOfflineCollection relies on that to answer from the device cache.
 */
package de.fenvivel.schafkopf.database;

import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.Source;

import java.util.ArrayList;

public abstract class FirebaseHelper {
    /**
     * VERSION is used as both a collection name and a document id, as in addDocument(VERSION,
     * VERSION, …).
     */
    public static final String VERSION = "version";
    public static final String TERMINE = "termine";
    public static final String WIRTE = "wirte";
    /**
     * Used as the version suffix in exported file names.
     */
    public static final String COMPATIBLE_VERSION = "1.0";

    private static final String TAG = "ContentValues";

    /**
     * Taken at field initialisation, before the constructor body applies the settings.
     */
    FirebaseFirestore db = FirebaseFirestore.getInstance();

    /**
     * Applies settings with local persistence to the shared Firestore instance each time an
     * instance is constructed.
     */
    public FirebaseHelper(boolean persenceEnabled) {
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
    }

    /**
     * Writes doc under the given id and replaces any document with that id. On success it reports
     * the caller's id, because set returns no reference.
     */
    public void addDocument(final String collection, final String id, Object doc)
    {
        db.collection(collection)
                .document(id)
                .set(doc)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        onDataWritten(id);
                        onFinish(collection);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error writing document", e);
                        onError(collection, e);
                        onFinish(collection);
                    }
                });
    }


    /**
     * Firestore generates the document id, and on success that generated id is what is reported.
     */
    public void addToCollection(final String collection, Object doc)
    {
        db.collection(collection)
                .add(doc)
                .addOnSuccessListener(new OnSuccessListener<DocumentReference>() {
                    @Override
                    public void onSuccess(DocumentReference documentReference) {
                        Log.d(TAG, "DocumentSnapshot added with ID: " + documentReference.getId());
                        onDataWritten(documentReference.getId());
                        onFinish(collection);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w(TAG, "Error adding document", e);
                        onError(collection, e);
                        onFinish(collection);
                    }
                });
    }

    /**
     * Calls onDataRead once per document with its raw field map from getData(). An empty
     * collection produces only onFinish, and a failure produces onError and then onFinish.
     */
    public void readFromCollection(final String collection)
    {
        db.collection(collection)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot document : task.getResult()) {
                                Log.d(TAG, document.getId() + " => " + document.getData());
                                onDataRead(document.getId(), document.getData());
                            }
                        } else {
                            Log.w(TAG, "Error getting documents.", task.getException());
                            onError(collection, task.getException());
                        }
                        onFinish(collection);
                    }
                });
    }

    /**
     * Like readFromCollection, but it also collects the field maps and passes them to onListRead
     * after all per-document callbacks and before onFinish. No list is delivered on failure.
     */
    public void readListFromCollection(final String collection)
    {
        db.collection(collection)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            ArrayList<Object> list = new ArrayList<>();
                            for (DocumentSnapshot document : task.getResult()) {
                                Log.d(TAG, document.getId() + " => " + document.getData());
                                onDataRead(document.getId(), document.getData());
                                list.add(document.getData());
                            }
                            onListRead(collection, list);
                        } else {
                            Log.w(TAG, "Error getting documents.", task.getException());
                            onError(collection, task.getException());
                        }
                        onFinish(collection);
                    }
                });
    }

    /**
     * Reads only the local cache (Source.CACHE) and converts each document to valueType. A
     * document that fails conversion is skipped with a stack trace, so the others still reach
     * onListRead. The lock covers only the start of the query, because the callback runs later.
     */
    synchronized public void readOfflineCollection(final String collection, final Class<?> valueType)
    {
        db.collection(collection).get(Source.CACHE)
                  .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                      @Override
                      public void onComplete(Task<QuerySnapshot> task) {
                          if (task.isSuccessful()) {
                              ArrayList<Object> list = new ArrayList<>();
                              for (DocumentSnapshot document : task.getResult()) {
                                  Log.d(TAG, document.getId() + " => " + document.getData());
                                  try {
                                      Object object = document.toObject(valueType);
                                      onDataRead(document.getId(), object);
                                      list.add(object);
                                  }
                                  catch (Exception e)
                                  {
                                      e.printStackTrace();
                                  }
                              }
                              onListRead(collection, list);
                          } else {
                              Log.w(TAG, "Error getting documents.", task.getException());
                              onError(collection, task.getException());
                          }
                          onFinish(collection);
                      }
                  });
    }

    /**
     * Order for a successful read: onDataRead for each document, then onListRead for list reads,
     * then onFinish.
     */
    protected abstract void onDataRead(String documentName, Object data);
    protected abstract void onDataWritten(String documentName);
    protected abstract void onListRead(String collection, ArrayList<Object> data);
    protected abstract void onFinish(String collection);
    protected abstract void onError(String collection, Exception e);
}

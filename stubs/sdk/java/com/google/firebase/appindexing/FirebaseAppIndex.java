/*
 * Stand-in for Firebase App Indexing (com.google.firebase.appindexing), which is not served
 * here. There is no on-device index to reach, so what is indexed is kept in memory, keyed by
 * url, in a map that tests can read (getIndexed) and empty (clear). update() returns a real
 * play-services Task, already complete.
 */
package com.google.firebase.appindexing;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseAppIndex {

    private static final FirebaseAppIndex INSTANCE = new FirebaseAppIndex();

    private final Map<String, Indexable> indexed = new LinkedHashMap<>();

    private FirebaseAppIndex() {
    }

    public static FirebaseAppIndex getInstance() {
        return INSTANCE;
    }

    /**
     * Adds or replaces each entry under its url. An entry without a url fails the task and
     * nothing of this call is stored.
     */
    public Task<Void> update(Indexable... indexables) {
        for (Indexable indexable : indexables) {
            if (indexable == null || indexable.getUrl() == null || indexable.getUrl().isEmpty()) {
                return Tasks.forException(new IllegalArgumentException("Indexable without a url"));
            }
        }
        synchronized (indexed) {
            for (Indexable indexable : indexables) {
                indexed.put(indexable.getUrl(), indexable);
            }
        }
        return Tasks.forResult(null);
    }

    /** Test view: a copy of what is indexed now, by url, in the order first indexed. */
    public Map<String, Indexable> getIndexed() {
        synchronized (indexed) {
            return Collections.unmodifiableMap(new LinkedHashMap<>(indexed));
        }
    }

    /** Test hook: forgets everything indexed. */
    public void clear() {
        synchronized (indexed) {
            indexed.clear();
        }
    }
}

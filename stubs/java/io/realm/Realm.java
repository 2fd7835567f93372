/*
 * Stand-in for Realm's database (io.realm): realm-android-library's engine is a native library
 * built only for Android devices, which the host's JVM cannot load. It keeps the default Realm's
 * objects in memory for the life of the process, with only the members the app calls.
 */
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    /**
     * The default Realm's objects by class; every instance and transaction shares it.
     */
    private static final Map<Class<?>, List<RealmObject>> STORE = new HashMap<>();
    private static boolean initialised;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        initialised = true;
    }

    public static synchronized Realm getDefaultInstance() {
        if (!initialised) {
            throw new IllegalStateException("Call Realm.init(Context) before using Realm.");
        }
        return new Realm();
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (STORE) {
            transaction.execute(this);
        }
    }

    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.newInstance();
            synchronized (STORE) {
                objects(clazz).add(object);
            }
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(clazz + " cannot be created", e);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    public void delete(Class<? extends RealmObject> clazz) {
        synchronized (STORE) {
            objects(clazz).clear();
        }
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    @SuppressWarnings("unchecked")
    static <E extends RealmObject> RealmResults<E> findAll(Class<E> clazz) {
        synchronized (STORE) {
            RealmResults<E> results = new RealmResults<>();
            results.addAll((List<E>) objects(clazz));
            return results;
        }
    }

    private static List<RealmObject> objects(Class<?> clazz) {
        return STORE.computeIfAbsent(clazz, c -> new ArrayList<>());
    }
}

// Stand-in for Realm (io.realm.Realm): an in-memory object store, one per Application
// instance. Stored objects are kept as they are (copyToRealm returns the same instance),
// so changes made to them are the stored state.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Realm {

    private static final Map<Context, Realm> instances = new WeakHashMap<>();

    final List<RealmObject> objects = new ArrayList<>();

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized Realm getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        Realm realm = instances.get(app);
        if (realm == null) {
            realm = new Realm();
            instances.put(app, realm);
        }
        return realm;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public void beginTransaction() {
    }

    public void commitTransaction() {
    }

    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        if (!objects.contains(object)) {
            objects.add(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    synchronized void delete(Object object) {
        objects.remove(object);
    }
}

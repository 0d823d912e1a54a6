// Stand-in for Realm (io.realm.Realm): an in-memory object store, one per Application
// instance. Stored objects are kept as they are (copyToRealm returns the same instance),
// so changes made to them are the stored state. getInstance and close count the open references;
// with none left, the instance refuses further use, as a closed Realm does.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class Realm {

    private static final Map<Context, Realm> instances = new WeakHashMap<>();

    final List<RealmObject> objects = new ArrayList<>();
    private int references;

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
        realm.references++;
        return realm;
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        transaction.execute(this);
        commitTransaction();
    }

    public void beginTransaction() {
        checkOpen();
    }

    public void commitTransaction() {
    }

    public synchronized <E extends RealmObject> E copyToRealm(E object) {
        checkOpen();
        if (!objects.contains(object)) {
            objects.add(object);
        }
        return object;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(this, clazz);
    }

    public synchronized void close() {
        if (references > 0) {
            references--;
        }
    }

    private synchronized void checkOpen() {
        if (references == 0) {
            throw new IllegalStateException("This Realm instance has already been closed");
        }
    }

    synchronized void delete(Object object) {
        objects.remove(object);
    }
}

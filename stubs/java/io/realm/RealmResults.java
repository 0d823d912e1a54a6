// Stand-in for Realm (io.realm.RealmResults): the result of a query; removing from it
// deletes the objects from the store.
package io.realm;

import java.util.ArrayList;

public class RealmResults<E extends RealmObject> extends ArrayList<E> {

    private final Realm realm;

    RealmResults(Realm realm) {
        this.realm = realm;
    }

    void addFound(E object) {
        super.add(object);
    }

    @Override
    public E remove(int index) {
        E object = super.remove(index);
        realm.delete(object);
        return object;
    }

    @Override
    public void clear() {
        for (E object : this) {
            realm.delete(object);
        }
        super.clear();
    }
}

// Stand-in for Realm (io.realm.RealmChangeListener): the listener type the code declares.
package io.realm;

public interface RealmChangeListener {
}

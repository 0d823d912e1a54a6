// Stand-in for Realm (io.realm.RealmObject): the base class of the stored models.
package io.realm;

public abstract class RealmObject {
}

// Stand-in for Realm (io.realm.RealmList): a plain list of Realm objects.
package io.realm;

import java.util.ArrayList;

public class RealmList<E extends RealmObject> extends ArrayList<E> {
}

/*
 * Stand-in for Realm's query (see Realm.java): only findAll, over every object of the class.
 */
package io.realm;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        return Realm.findAll(clazz);
    }
}

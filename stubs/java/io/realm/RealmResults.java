/*
 * Stand-in for Realm's query results (see Realm.java): the objects found, in insertion order.
 */
package io.realm;

import java.util.ArrayList;

public class RealmResults<E> extends ArrayList<E> {
}

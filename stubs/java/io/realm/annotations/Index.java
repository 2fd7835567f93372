/*
 * Stand-in for Realm's @Index (see io/realm/Realm.java): a marker only.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.FIELD)
public @interface Index {
}

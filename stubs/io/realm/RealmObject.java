/*
 * Stand-in for Realm's model base class (see Realm.java): the stored objects are the model
 * objects themselves.
 */
package io.realm;

public abstract class RealmObject {
}

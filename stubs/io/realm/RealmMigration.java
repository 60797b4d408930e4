/*
 * Stand-in for Realm's migration interface (see Realm.java): run when a file of a lower schema
 * version is opened.
 */
package io.realm;

public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

/*
 * Stand-in for Realm's dynamic view of a file during a migration (see Realm.java): its rows by
 * class name, as read from the file.
 */
package io.realm;

import java.util.List;
import java.util.Map;

public class DynamicRealm {

    private final Map<String, List<Map<String, Object>>> tables;

    DynamicRealm(Map<String, List<Map<String, Object>>> tables) {
        this.tables = tables;
    }

    public RealmSchema getSchema() {
        return new RealmSchema(tables);
    }
}

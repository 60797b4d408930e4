/*
 * Stand-in for Realm's schema during a migration (see Realm.java): the classes a file holds.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RealmSchema {

    private final Map<String, List<Map<String, Object>>> tables;

    RealmSchema(Map<String, List<Map<String, Object>>> tables) {
        this.tables = tables;
    }

    /**
     * Null when the file holds no such class.
     */
    public RealmObjectSchema get(String className) {
        return tables.containsKey(className) ? new RealmObjectSchema(tables.get(className)) : null;
    }

    public RealmObjectSchema create(String className) {
        tables.put(className, new ArrayList<Map<String, Object>>());
        return get(className);
    }
}

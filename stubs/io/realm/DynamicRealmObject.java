/*
 * Stand-in for one row during a migration (see Realm.java).
 */
package io.realm;

import java.util.Map;

public class DynamicRealmObject {

    private final Map<String, Object> row;

    DynamicRealmObject(Map<String, Object> row) {
        this.row = row;
    }

    public void set(String field, Object value) {
        row.put(field, value);
    }
}

/*
 * Stand-in for one class of Realm's schema during a migration (see Realm.java): its rows.
 */
package io.realm;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class RealmObjectSchema {

    private final List<Map<String, Object>> rows;

    RealmObjectSchema(List<Map<String, Object>> rows) {
        this.rows = rows;
    }

    /**
     * Each existing row gets the field with the type's default value (0, false or null).
     */
    public RealmObjectSchema addField(String name, Class<?> type) {
        Object initial = type.isPrimitive() ? Array.get(Array.newInstance(type, 1), 0) : null;
        for (Map<String, Object> row : rows)
            row.putIfAbsent(name, initial);
        return this;
    }

    /**
     * The model class marks its key with @PrimaryKey, so there is nothing to store here.
     */
    public RealmObjectSchema addPrimaryKey(String name) {
        return this;
    }

    public RealmObjectSchema transform(Function function) {
        for (Map<String, Object> row : rows)
            function.apply(new DynamicRealmObject(row));
        return this;
    }

    public interface Function {
        void apply(DynamicRealmObject obj);
    }
}

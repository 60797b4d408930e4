/*
 * Stand-in for the Realm database (the only Realm served is Android-native and cannot load on
 * a JVM). A small working store: the objects of each model class are kept in memory in insertion
 * order, a query hands back the same object for the same stored row, and every commit writes all
 * rows with the configuration's schema version to the file the configuration names, in the files
 * directory of the context given to init. A file of a lower schema version is passed through the
 * configuration's migration when it is opened.
 */
package io.realm;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

public class Realm {

    private static File dir;
    private static RealmConfiguration defaultConfig;
    private static final Map<String, Store> stores = new HashMap<>();

    private final Store store;

    private Realm(Store store) {
        this.store = store;
    }

    public static void init(Context context) {
        dir = context.getFilesDir();
    }

    public static void setDefaultConfiguration(RealmConfiguration config) {
        defaultConfig = config;
    }

    public static Realm getDefaultInstance() {
        if (defaultConfig == null)
            throw new IllegalStateException("No default configuration set");
        return getInstance(defaultConfig);
    }

    public static synchronized Realm getInstance(RealmConfiguration config) {
        if (dir == null)
            throw new IllegalStateException("Call Realm.init(Context) first");
        File file = new File(dir, config.name);
        Store store = stores.get(file.getAbsolutePath());
        if (store == null) {
            store = new Store(file, config);
            stores.put(file.getAbsolutePath(), store);
        }
        return new Realm(store);
    }

    /**
     * Does nothing in this stub, so a closed Realm stays usable, unlike Realm, where using an
     * instance after close throws IllegalStateException.
     */
    public void close() {
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(store.objects(clazz));
    }

    /**
     * Empty in this stub, so writes work without an open transaction, whereas Realm throws
     * IllegalStateException when copyToRealm runs outside one.
     */
    public void beginTransaction() {
    }

    public void commitTransaction() {
        store.save();
    }

    public <E extends RealmObject> E copyToRealm(E object) {
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        // There is no primary-key check here, so a second object with an existing key is added
        // beside it, while Realm throws RealmPrimaryKeyConstraintException.
        E copy = create(clazz, toRow(object));
        store.objects(clazz).add(copy);
        return copy;
    }

    /**
     * Updates the stored object with the same primary key in place, or stores a copy when there is
     * none.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        @SuppressWarnings("unchecked")
        Class<E> clazz = (Class<E>) object.getClass();
        Map<String, Object> row = toRow(object);
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                E stored = where(clazz).equalTo(f.getName(), row.get(f.getName())).findFirst();
                if (stored != null) {
                    fill(stored, row);
                    return stored;
                }
            }
        }
        // For a class without @PrimaryKey this stub simply stores a copy, whereas Realm rejects
        // copyToRealmOrUpdate on such a class with IllegalArgumentException.
        return copyToRealm(object);
    }

    static List<Field> fields(Class<?> clazz) {
        List<Field> ret = new ArrayList<>();
        for (Field f : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.isAnnotationPresent(Ignore.class)) {
                f.setAccessible(true);
                ret.add(f);
            }
        }
        return ret;
    }

    static Object get(Object object, String field) {
        try {
            Field f = object.getClass().getDeclaredField(field);
            f.setAccessible(true);
            return f.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + field + " in " + object.getClass(), e);
        }
    }

    private static LinkedHashMap<String, Object> toRow(Object object) {
        LinkedHashMap<String, Object> row = new LinkedHashMap<>();
        for (Field f : fields(object.getClass()))
            row.put(f.getName(), get(object, f.getName()));
        return row;
    }

    private static <E> E create(Class<E> clazz, Map<String, Object> row) {
        try {
            E object = clazz.getDeclaredConstructor().newInstance();
            fill(object, row);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static void fill(Object object, Map<String, Object> row) {
        try {
            for (Field f : fields(object.getClass()))
                if (row.containsKey(f.getName()))
                    f.set(object, row.get(f.getName()));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * One database file. Rows of a class stay as loaded until the class is first queried; from then
     * on its objects are the rows.
     */
    private static class Store {
        private final File file;
        private final long version;
        private final LinkedHashMap<String, List<Map<String, Object>>> tables;
        private final Map<String, List<RealmObject>> objects = new LinkedHashMap<>();

        @SuppressWarnings("unchecked")
        Store(File file, RealmConfiguration config) {
            this.file = file;
            this.version = config.schemaVersion;
            if (file.exists()) {
                long fileVersion;
                try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                    fileVersion = in.readLong();
                    tables = (LinkedHashMap<String, List<Map<String, Object>>>) in.readObject();
                } catch (IOException | ClassNotFoundException e) {
                    throw new IllegalStateException("Cannot read " + file, e);
                }
                // With no migration configured, an older file opens here unchanged, whereas Realm
                // throws RealmMigrationNeededException.
                if (fileVersion < version && config.migration != null)
                    config.migration.migrate(new DynamicRealm(tables), fileVersion, version);
            } else {
                tables = new LinkedHashMap<>();
            }
            save();
        }

        @SuppressWarnings("unchecked")
        <E extends RealmObject> List<E> objects(Class<E> clazz) {
            List<RealmObject> list = objects.get(clazz.getSimpleName());
            if (list == null) {
                list = new ArrayList<>();
                List<Map<String, Object>> rows = tables.remove(clazz.getSimpleName());
                if (rows != null)
                    for (Map<String, Object> row : rows)
                        list.add(create(clazz, row));
                objects.put(clazz.getSimpleName(), list);
            }
            return (List<E>) list;
        }

        void save() {
            LinkedHashMap<String, List<Map<String, Object>>> all = new LinkedHashMap<>(tables);
            for (Map.Entry<String, List<RealmObject>> e : objects.entrySet()) {
                List<Map<String, Object>> rows = new ArrayList<>();
                for (RealmObject o : e.getValue())
                    rows.add(toRow(o));
                all.put(e.getKey(), rows);
            }
            try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
                out.writeLong(version);
                out.writeObject(all);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot write " + file, e);
            }
        }
    }
}

/*
 * Upgrades an existing database step by step to schema version 3. Each block handles one old
 * version and then increments oldVersion. A file at version 0 therefore runs all three blocks in
 * order, while one at version 2 runs only the last. Steps 0 and 1 create the CurtainResource and
 * CurtainGroupMap classes when they are missing, and step 2 adds the export flag to both.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.data;

import android.util.Log;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class RealmMigration implements io.realm.RealmMigration {

    private final String LTAG = getClass().getSimpleName();

    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        RealmSchema schema = realm.getSchema();

        if (oldVersion == 0) {
            Log.i(LTAG, "Migrating from version " + oldVersion);

            // Checking for the class first means the step never tries to create a class that is
            // already in the schema.
            if (schema.get("CurtainResource") == null) {
                schema.create("CurtainResource")
                        .addField("id", long.class)
                        .addField("type", int.class)
                        .addField("name", String.class)
                        .addField("host", String.class)
                        .addField("port", int.class)
                        .addPrimaryKey("id");
            }
            oldVersion++;
        }

        if (oldVersion == 1) {
            Log.i(LTAG, "Migrating from version " + oldVersion);

            if (schema.get("CurtainGroupMap") == null) {
                schema.create("CurtainGroupMap")
                        .addField("parent", long.class)
                        .addField("child", long.class);
            }

            oldVersion++;
        }

        if (oldVersion == 2) {
            Log.i(LTAG, "Migrating from version " + oldVersion);

            // Existing rows get export set to true, which matches the default that the model
            // constructors give new objects.
            schema.get("CurtainResource")
                    .addField("export", boolean.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.set("export", true);
                        }
                    });

            schema.get("CurtainGroupMap")
                    .addField("export", boolean.class)
                    .transform(new RealmObjectSchema.Function() {
                        @Override
                        public void apply(DynamicRealmObject obj) {
                            obj.set("export", true);
                        }
                    });

            oldVersion++;
        }
    }

}

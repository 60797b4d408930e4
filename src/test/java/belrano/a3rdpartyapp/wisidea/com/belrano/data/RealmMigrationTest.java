/*
 * Writes a database file by hand in the format the Realm store under stubs reads, a long schema
 * version followed by the map of tables. The file holds version 0 and one CurtainResource row
 * without the export field. The test then opens it at schema version 3 with the app's
 * RealmMigration and checks that the row keeps its values, is marked for export, and that
 * CurtainGroupMap has no rows.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.data;

import static org.junit.Assert.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import belrano.a3rdpartyapp.wisidea.com.belrano.AppTest;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainGroupMap;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;
import io.realm.Realm;
import io.realm.RealmConfiguration;

public class RealmMigrationTest extends AppTest {

    @Test
    public void aVersion0FileIsBroughtToVersion3WithItsRowsExportable() throws Exception {
        // A file of the first schema: curtains without the export flag, no group map.
        Map<String, Object> curtain = new LinkedHashMap<>();
        curtain.put("id", 7L);
        curtain.put("type", 100);
        curtain.put("name", "Kitchen");
        curtain.put("host", "127.0.0.1");
        curtain.put("port", 5000);
        List<Map<String, Object>> rows = new ArrayList<>();
        rows.add(curtain);
        LinkedHashMap<String, List<Map<String, Object>>> tables = new LinkedHashMap<>();
        tables.put("CurtainResource", rows);
        // The store resolves the configuration's name against the files directory given to
        // Realm.init, so the file has to be written there under the same name.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "old.realm");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            // Version 0 is below the configured 3, which makes opening the file run the migration.
            out.writeLong(0);
            out.writeObject(tables);
        }

        Realm realm = Realm.getInstance(new RealmConfiguration.Builder().name("old.realm")
                .schemaVersion(3).migration(new RealmMigration()).build());
        CurtainResource migrated = realm.where(CurtainResource.class).findFirst();
        // toString gives id, type, name, host and port in order, so this checks that every
        // original value came through unchanged.
        assertEquals("7,100,Kitchen,127.0.0.1,5000", migrated.toString());
        // addField alone would give a new boolean field false, so a true value here shows the
        // migration also sets it on existing rows.
        assertTrue(migrated.getExport());
        // The old file has no CurtainGroupMap table, so after the migration the class has no rows.
        assertEquals(0, realm.where(CurtainGroupMap.class).findAll().size());
    }
}

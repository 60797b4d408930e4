/*
 * Builds one shared Realm configuration for the database file named by DBFILE at schema version 3.
 * It wires in RealmMigration so that older files are upgraded when they are opened, and callers
 * read it through getInstance().getConfig().
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.data;

import io.realm.RealmConfiguration;

public class RealmConfig {

    protected final String DBFILE = "belrano.realm";
    protected final int DBVERSION = 3;

    protected String dbFile = DBFILE;

    protected RealmConfiguration realmConfig;

    private static final RealmConfig singleton = new RealmConfig();
    public static RealmConfig getInstance() { return singleton; }

    protected RealmConfig() {

        realmConfig = new RealmConfiguration.Builder()
                .name(dbFile)
                .schemaVersion(DBVERSION)
                .migration(new RealmMigration())
                .build();
    }

    public RealmConfiguration getConfig() {
        return realmConfig;
    }

}

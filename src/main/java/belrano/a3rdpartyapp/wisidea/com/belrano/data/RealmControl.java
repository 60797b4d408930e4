/*
 * Sets up Realm once for the app and hands out new ids. init() initialises Realm with the app
 * context, makes the shared RealmConfig the default, and then opens and closes one instance.
 * getId() depends on that default configuration having been set first.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.data;

import android.util.Log;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmObject;

import belrano.a3rdpartyapp.wisidea.com.belrano.ApplicationInfo;

public class RealmControl {

    protected final String LTAG = getClass().getSimpleName();

    protected RealmConfiguration realmConfig;

    protected boolean isInitialized = false;

    private static final RealmControl ourInstance = new RealmControl();
    public static RealmControl getInstance() {
        return ourInstance;
    }

    private RealmControl() {
    }

    public void init() {
        if (isInitialized)
            return;

        try {

            // The flag is set before the work is done, so a call that fails is only logged, and
            // every later call returns at once without retrying.
            isInitialized = true;
            Realm.init(ApplicationInfo.getInstance().appContext);

            realmConfig = RealmConfig.getInstance().getConfig();

            Realm.setDefaultConfiguration(realmConfig);

            Realm r = Realm.getInstance(realmConfig);
            r.close();

        } catch (Throwable t) {
            Log.e(LTAG, "EXCEPTION init()", t);
        }
    }

    public void close() {
        Log.i(LTAG, "Finalizando Realm");
    }

    public long getId(RealmObject realmObj) {
        long ret;

        Realm r = Realm.getDefaultInstance();
        Number n = r.where(realmObj.getClass()).max("id");
        // max returns null on an empty table, which gives 1. With stored ids 3 and 7, the result
        // is 8.
        ret = (n != null) ? n.longValue() + 1 : 1;
        r.close();

        return ret;
    }

}

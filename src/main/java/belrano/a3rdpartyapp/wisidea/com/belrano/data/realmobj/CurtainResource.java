/*
 * A stored row for either a single curtain or a group of curtains, told apart by type (100 or
 * 191). Host and port are used only for curtains. The setters return this so a row can be built in
 * one chain, and export starts true in the constructor.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import belrano.a3rdpartyapp.wisidea.com.belrano.data.RealmControl;

public class CurtainResource extends RealmObject {
    @Ignore
    public static final int TYPE_CURTAIN = 100;
    @Ignore
    public static final int TYPE_CURTAIN_GROUP = 191;

    @PrimaryKey
    private long id;
    private int type;
    private String name;
    private String host;
    private int port;
    private boolean export;

    public long getId() { return this.id; }
    public int getType() { return this.type; }
    public String getName() { return this.name; }
    public String getHost() { return this.host; }
    public int getPort() { return this.port; }
    public boolean getExport() { return this.export; }

    public CurtainResource setId(long id) {
        // Zero means assign the next id: RealmControl queries the highest stored id for this class
        // and adds one, so an empty table yields 1. Any other value is kept as given.
        this.id = (id == 0) ? RealmControl.getInstance().getId(this) : id;
        return this;
    }

    public CurtainResource setType(int type) {
        this.type = type;
        return this;
    }

    public CurtainResource setName(String name) {
        this.name = name;
        return this;
    }

    public CurtainResource setHost(String host) {
        this.host = host;
        return this;
    }

    public CurtainResource setPort(int port) {
        this.port = port;
        return this;
    }

    public CurtainResource setExport(boolean export) {this.export = export; return this; }

    public CurtainResource() {
        this.export = true;
    }

    @Override
    public String toString() {
        String ret = "";
        ret += this.getId()
                + "," + this.getType()
                + "," + this.getName();

        // Groups print only id,type,name, for example 6,191,Upstairs; curtains add host and port.
        if (this.getType() == TYPE_CURTAIN)
            ret += "," + this.getHost()
                + "," + this.getPort();

        return ret;
    }
}

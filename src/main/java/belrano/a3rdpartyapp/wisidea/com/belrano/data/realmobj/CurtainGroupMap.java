/*
 * A link row from a group id (parent) to a member resource id (child), with an export flag that
 * starts true; the setters return this for chaining. There is no primary key, so identical links
 * can be stored twice.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj;

import io.realm.RealmObject;

public class CurtainGroupMap extends RealmObject {

    private long parent;

    private long child;

    private boolean export;

    public long getParent() {
        return parent;
    }

    public long getChild() {
        return child;
    }

    public boolean getExport() { return this.export; }

    public CurtainGroupMap setParent(long parent) {
        this.parent = parent;
        return this;
    }

    public CurtainGroupMap setChild(long child) {
        this.child = child;
        return this;
    }

    public CurtainGroupMap setExport(boolean export) {
        this.export = export;
        return this;
    }

    public CurtainGroupMap() {
        this.export = true;
    }
}

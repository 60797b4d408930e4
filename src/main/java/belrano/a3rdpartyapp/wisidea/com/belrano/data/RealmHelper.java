/*
 * Reads and writes curtains, groups and the links between them in the default Realm. Curtains and
 * groups share the CurtainResource table and are told apart by type, while CurtainGroupMap rows
 * tie a group id (parent) to a member id (child). Each write method opens the default instance,
 * does its work in a transaction and then closes it. Read methods that take a Realm leave its
 * lifetime to the caller. New ids come from CurtainResource.setId(0), so RealmControl.init() must
 * have set the default configuration before any of these calls.
 */
package belrano.a3rdpartyapp.wisidea.com.belrano.data;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.List;

import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainGroupMap;
import belrano.a3rdpartyapp.wisidea.com.belrano.data.realmobj.CurtainResource;

public class RealmHelper {

    private final String LTAG = getClass().getSimpleName();

    private static final RealmHelper ourInstance = new RealmHelper();
    public static RealmHelper getInstance() { return ourInstance; }

    private RealmHelper() {
    }

    /**
     * The instance is not closed because the returned live results are read through it. Sorting
     * type descending puts groups (191) before curtains (100), and rows within each type are
     * ordered by name.
     */
    public RealmResults<CurtainResource> retrieveCurtainResourceList() {
        Realm r = Realm.getDefaultInstance();
        return r.where(CurtainResource.class).findAll()
                .sort(new String[] { "type", "name" }, new Sort[]{ Sort.DESCENDING, Sort.ASCENDING });
    }

    /**
     * Every row here has the same type, so the order is in effect by name alone.
     */
    public RealmResults<CurtainResource> retrieveCurtainResourceTypeCurtain(Realm realm) {
        return realm.where(CurtainResource.class)
                .equalTo("type", CurtainResource.TYPE_CURTAIN).findAll()
                .sort(new String[] { "type", "name" }, new Sort[]{ Sort.DESCENDING, Sort.ASCENDING });
    }

    /**
     * Returns null when no row has this id. The instance stays open so that the managed object can
     * still be read.
     */
    public CurtainResource retrieveCurtainResourceById(long id) {
        Realm r = Realm.getDefaultInstance();

        return r.where(CurtainResource.class).equalTo("id", id).findFirst();
    }

    /**
     * Returns only rows whose export flag is true, in the same groups-first, then by-name order as
     * the full list.
     */
    public RealmResults<CurtainResource> retrieveExportableCurtainResource(Realm realm) {
        return realm.where(CurtainResource.class)
                .equalTo("export", true).findAll()
                .sort(new String[] { "type", "name" }, new Sort[]{ Sort.DESCENDING, Sort.ASCENDING });
    }

    /**
     * Takes the group with the highest id, which is the newest, since ids are the max plus one;
     * with no groups, get(-1) throws.
     */
    public CurtainResource retrieveLastGroupAdded(Realm r){
        ArrayList<CurtainResource> resultadoGroups = new ArrayList<CurtainResource>();
        RealmResults<CurtainResource> datos = r.where(CurtainResource.class).equalTo("type",CurtainResource.TYPE_CURTAIN_GROUP).findAll()
                .sort(new String[] { "id" }, new Sort[] { Sort.ASCENDING });
        for (CurtainResource p:datos) {
            resultadoGroups.add(p);
        }
        return resultadoGroups.get(resultadoGroups.size() - 1);
    }

    /**
     * Works in two passes: it first collects child ids from map rows whose parent matches, then
     * looks up each id. An id with no resource adds nothing, and a child linked twice appears
     * twice, in map row order.
     */
    public List<CurtainResource> retrieveCurtainResourceOfGroup(Realm r, long parent) {
        List<Long> resultadoCurtainMap = new ArrayList<Long>();
        RealmResults<CurtainGroupMap> datos = r.where(CurtainGroupMap.class).equalTo("parent",parent).findAll();
        List<CurtainResource> resultadoCurtainResource = new ArrayList<CurtainResource>();
        for (CurtainGroupMap p:datos) {
            resultadoCurtainMap.add(p.getChild());
        }
        for(int i = 0; i < resultadoCurtainMap.size(); i++){
            RealmResults<CurtainResource> curtains = r.where(CurtainResource.class).equalTo("id",resultadoCurtainMap.get(i)).findAll();
            for (CurtainResource p:curtains) {
                resultadoCurtainResource.add(p);
            }
        }
        return resultadoCurtainResource;
    }

    /**
     * Returns only the child ids of the links, without checking that the resources still exist.
     */
    public List<Long> retrieveCurtainGroupMap(Realm r, long parent){
        List<Long> ret = new ArrayList<Long>();
        RealmResults<CurtainGroupMap> result = r.where(CurtainGroupMap.class).equalTo("parent",parent).findAll();
        for (CurtainGroupMap p:result) {
            ret.add(p.getChild());
        }
        return ret;
    }

    /**
     * copyToRealm inserts a new row and throws if the resource's id is already stored;
     * updateCurtainResource writes by id instead.
     */
    public void addCurtainResource(CurtainResource resource) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        r.copyToRealm(resource);
        r.commitTransaction();
        r.close();
    }

    //Add new Curtain with Export attribute
    public long addCurtain(String name, String host, int port, boolean export) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        // setId(0) asks RealmControl for the current highest id plus one, so with ids 1 to 4
        // stored, the new curtain gets 5. The returned id is read from the unmanaged object, which
        // carries the same id that copyToRealm stores.
        CurtainResource cr = new CurtainResource().setId(0)
                .setType(CurtainResource.TYPE_CURTAIN)
                .setName(name)
                .setHost(host)
                .setPort(port)
                .setExport(export);
        long insId = cr.getId();
        r.copyToRealm(cr);

        r.commitTransaction();
        r.close();

        return insId;
    }

    //Add new Curtain with default Export attribute (true)
    public long addCurtain(String name, String host, int port) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        // Export is not set here, so it keeps the true value given by the constructor.
        CurtainResource cr = new CurtainResource().setId(0)
                .setType(CurtainResource.TYPE_CURTAIN)
                .setName(name)
                .setHost(host)
                .setPort(port);
        long insId = cr.getId();
        r.copyToRealm(cr);

        r.commitTransaction();
        r.close();

        return insId;
    }

    //Add new Group with Export attribute
    public long addGroup(String name, boolean export) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        // Groups get no host or port, which leaves them as null and 0.
        CurtainResource cr = new CurtainResource().setId(0)
                .setType(CurtainResource.TYPE_CURTAIN_GROUP)
                .setName(name)
                .setExport(export);
        long insId = cr.getId();
        r.copyToRealm(cr);

        r.commitTransaction();
        r.close();

        return insId;
    }

    //Add new Group with default Export attribute (true)
    public long addGroup(String name) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        // Works like the other addGroup, with export left at the constructor's true.
        CurtainResource cr = new CurtainResource().setId(0)
                .setType(CurtainResource.TYPE_CURTAIN_GROUP)
                .setName(name);
        long insId = cr.getId();
        r.copyToRealm(cr);

        r.commitTransaction();
        r.close();

        return insId;
    }

    /**
     * Writes one link row per curtain, all committed together. CurtainGroupMap has no primary key,
     * so linking the same pair twice stores two rows.
     */
    public void addCurtainGroupMap(long parent, List<CurtainResource> curtainList) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();

        for(int i = 0; i < curtainList.size(); i++) {
            r.copyToRealm(new CurtainGroupMap().setParent(parent).setChild(curtainList.get(i).getId()));
        }

        r.commitTransaction();
        r.close();
    }

    /**
     * Writes a single link; the child id is not checked against stored resources.
     */
    public void addCurtainGroupMap(long parent, long child) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();

        r.copyToRealm(new CurtainGroupMap().setParent(parent).setChild(child));

        r.commitTransaction();
        r.close();
    }

    /**
     * Works like the list overload but takes the child ids directly.
     */
    public void addCurtainGroupMapByChilds(long parent, ArrayList<Long> curtainList) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();

        for(int i = 0; i < curtainList.size(); i++) {
            r.copyToRealm(new CurtainGroupMap().setParent(parent).setChild(curtainList.get(i)));
        }

        r.commitTransaction();
        r.close();
    }

    /**
     * copyToRealmOrUpdate writes by primary key, overwriting the row with the same id or inserting
     * it if none exists.
     */
    public void updateCurtainResource(CurtainResource resource) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        r.copyToRealmOrUpdate(resource);
        r.commitTransaction();
        r.close();
    }

    /**
     * Deletes the links between parent and each listed child and adds none. Each child gets its
     * own transaction, so an exception part way through leaves the earlier deletions committed. An
     * empty list deletes nothing.
     */
    public void updateGroupMap(long parent, List<Long> childs){
        Realm r = Realm.getDefaultInstance();

        for(int i = 0; i < childs.size(); i++) {

            r.beginTransaction();
            r.where(CurtainGroupMap.class).equalTo("parent", parent).equalTo("child", childs.get(i)).findAll().deleteAllFromRealm();
            r.commitTransaction();
        }
        r.close();
    }

    /**
     * The group's links as parent and the group row itself are removed in one transaction.
     */
    public void removeGroup(long id){
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        r.where(CurtainGroupMap.class).equalTo("parent",id).findAll().deleteAllFromRealm();
        r.where(CurtainResource.class).equalTo("id",id).findAll().deleteAllFromRealm();
        r.commitTransaction();
        r.close();
    }
    /**
     * Only the resource row with this id is deleted.
     */
    public void removeCurtain(long id) {
        Realm r = Realm.getDefaultInstance();
        r.beginTransaction();
        r.where(CurtainResource.class).equalTo("id",id).findAll().deleteAllFromRealm();
        r.commitTransaction();
        r.close();
    }
}

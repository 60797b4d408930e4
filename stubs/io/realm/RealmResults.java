/*
 * Stand-in for Realm's live results (see Realm.java): each read runs the query again, so the
 * results follow later commits.
 */
package io.realm;

import java.util.AbstractList;
import java.util.Comparator;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final RealmQuery<E> query;
    private final Comparator<E> order;

    RealmResults(RealmQuery<E> query, Comparator<E> order) {
        this.query = query;
        this.order = order;
    }

    private List<E> current() {
        List<E> ret = query.find();
        if (order != null)
            ret.sort(order);
        return ret;
    }

    @Override
    public E get(int index) {
        return current().get(index);
    }

    @Override
    public int size() {
        return current().size();
    }

    /**
     * Sorts by each field in turn; a null value comes first.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> sort(String[] fields, Sort[] sorts) {
        return new RealmResults<>(query, (a, b) -> {
            for (int i = 0; i < fields.length; i++) {
                Comparable va = (Comparable) Realm.get(a, fields[i]);
                Comparable vb = (Comparable) Realm.get(b, fields[i]);
                int c = va == null ? (vb == null ? 0 : -1) : vb == null ? 1 : va.compareTo(vb);
                if (c != 0)
                    return sorts[i] == Sort.DESCENDING ? -c : c;
            }
            return 0;
        });
    }

    public boolean deleteAllFromRealm() {
        List<E> all = current();
        query.delete(all);
        return !all.isEmpty();
    }
}

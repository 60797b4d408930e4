/*
 * Stand-in for Realm's query (see Realm.java): conditions on the stored objects of one class.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E extends RealmObject> {

    private final List<E> stored;
    private final List<Object[]> conditions = new ArrayList<>();

    RealmQuery(List<E> stored) {
        this.stored = stored;
    }

    /**
     * Numbers are compared by value, so an int or a Long matches a long field.
     */
    public RealmQuery<E> equalTo(String field, Object value) {
        conditions.add(new Object[] { field, value });
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this, null);
    }

    public E findFirst() {
        List<E> all = find();
        return all.isEmpty() ? null : all.get(0);
    }

    /**
     * The largest value of a numeric field, null when nothing matches.
     */
    public Number max(String field) {
        Long max = null;
        for (E o : find()) {
            long v = ((Number) Realm.get(o, field)).longValue();
            if (max == null || v > max)
                max = v;
        }
        return max;
    }

    List<E> find() {
        List<E> ret = new ArrayList<>();
        for (E o : stored) {
            boolean match = true;
            for (Object[] c : conditions) {
                Object v = Realm.get(o, (String) c[0]);
                match &= (v instanceof Number && c[1] instanceof Number)
                        ? ((Number) v).longValue() == ((Number) c[1]).longValue()
                        : Objects.equals(v, c[1]);
            }
            if (match)
                ret.add(o);
        }
        return ret;
    }

    void delete(List<E> objects) {
        for (E o : objects)
            for (int i = stored.size() - 1; i >= 0; i--)
                if (stored.get(i) == o)
                    stored.remove(i);
    }
}

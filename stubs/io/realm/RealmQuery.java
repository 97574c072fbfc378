// Stands in for io.realm.RealmQuery (Realm Java): a query over one table of the in-memory store in
// Realm.java. Conditions are ANDed; or() starts an alternative; beginGroup/endGroup parenthesise.
// Builder calls change this query in place and return it. Field names are checked when a condition is added.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Deque;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Keeps a stack of nested groups: each condition goes into the last alternative of the innermost
 * open group, and findAll tests every row of the table against the outermost group, then sorts the
 * matches.
 */
public class RealmQuery<E extends RealmModel> {

    /** Alternatives (ORed), each a list of ANDed conditions. */
    private static class Group implements Predicate<Object> {
        final List<List<Predicate<Object>>> alternatives = new ArrayList<>();

        Group() {
            alternatives.add(new ArrayList<>());
        }

        @Override
        public boolean test(Object row) {
            for (List<Predicate<Object>> conditions : alternatives) {
                if (conditions.stream().allMatch(c -> c.test(row))) {
                    return true;
                }
            }
            return false;
        }
    }

    private final Class<E> clazz;
    private final Deque<Group> groups = new ArrayDeque<>();
    private Field sortField;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
        groups.push(new Group());
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> valueTest) {
        Field field = Realm.field(clazz, fieldName);
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(row -> valueTest.test(Realm.read(field, row)));
        return this;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Date value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    /** An empty array matches nothing. */
    public RealmQuery<E> in(String fieldName, String[] values) {
        return add(fieldName, Arrays.asList(values)::contains);
    }

    public RealmQuery<E> in(String fieldName, Integer[] values) {
        return add(fieldName, Arrays.asList(values)::contains);
    }

    public RealmQuery<E> contains(String fieldName, String value, Case casing) {
        return add(fieldName, v -> v != null && (casing == Case.SENSITIVE
                ? v.toString().contains(value)
                : v.toString().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT))));
    }

    /** Both ends are included. */
    public RealmQuery<E> between(String fieldName, Date from, Date to) {
        return add(fieldName, v -> v != null && !((Date) v).before(from) && !((Date) v).after(to));
    }

    public RealmQuery<E> or() {
        groups.peek().alternatives.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> beginGroup() {
        Group group = new Group();
        List<List<Predicate<Object>>> alternatives = groups.peek().alternatives;
        alternatives.get(alternatives.size() - 1).add(group);
        groups.push(group);
        return this;
    }

    public RealmQuery<E> endGroup() {
        groups.pop();
        return this;
    }

    /** Ascending; null values first. */
    public RealmQuery<E> sort(String fieldName) {
        sortField = Realm.field(clazz, fieldName);
        return this;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public RealmResults<E> findAll() {
        List<E> matches = new ArrayList<>();
        Realm.LOCK.lock();
        try {
            for (Object row : Realm.rows(clazz)) {
                if (groups.getLast().test(row)) {
                    matches.add((E) row);
                }
            }
        } finally {
            Realm.LOCK.unlock();
        }
        if (sortField != null) {
            // Strings sort alphabetically as in Realm: letters ignoring case, a lower-case letter before its capital.
            Comparator<Comparable> order = (a, b) -> a instanceof String
                    ? String.CASE_INSENSITIVE_ORDER.thenComparing(Comparator.<String>reverseOrder()).compare((String) a, (String) b)
                    : a.compareTo(b);
            matches.sort(Comparator.comparing(row -> (Comparable) Realm.read(sortField, row), Comparator.nullsFirst(order)));
        }
        // Realm's RealmResults are live and follow later writes to the store, but these results
        // stay fixed at the rows matched here.
        return new RealmResults<>(matches);
    }

    /** The first match, or null. */
    public E findFirst() {
        List<E> matches = findAll();
        return matches.isEmpty() ? null : matches.get(0);
    }
}

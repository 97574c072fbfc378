// Stands in for io.realm.Realm (Realm Java). Realm's native database cannot run on a plain JVM, so this
// is one in-memory object store shared by the whole JVM: a table of rows per model class, write
// transactions that roll back on an exception, and the queries in RealmQuery. Rows returned by queries
// are the stored objects themselves (managed: setters inside a transaction change the row); insert and
// copyFromRealm work on copies, as in Realm. Fields are read by name through reflection.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.io.Closeable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.locks.ReentrantLock;

public class Realm implements Closeable {

    /** Held for every read and for the whole of a write transaction: one writer at a time. */
    static final ReentrantLock LOCK = new ReentrantLock();
    private static final Map<Class<?>, List<Object>> TABLES = new HashMap<>();
    private static Thread writer;

    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        return new Realm();
    }

    @Override
    public void close() {
        closed = true;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    /** Runs the transaction on this thread; on an exception every change it made is undone and the exception rethrown. */
    public void executeTransaction(Transaction transaction) {
        checkOpen();
        LOCK.lock();
        try {
            if (writer == Thread.currentThread()) {
                throw new IllegalStateException("The Realm is already in a write transaction");
            }
            Map<Class<?>, List<Object>> savedTables = new HashMap<>();
            Map<Object, Object> savedRows = new IdentityHashMap<>();
            for (Map.Entry<Class<?>, List<Object>> table : TABLES.entrySet()) {
                savedTables.put(table.getKey(), new ArrayList<>(table.getValue()));
                for (Object row : table.getValue()) {
                    savedRows.put(row, copy(row, false));
                }
            }
            writer = Thread.currentThread();
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                TABLES.clear();
                TABLES.putAll(savedTables);
                for (Map.Entry<Object, Object> row : savedRows.entrySet()) {
                    copyFields(row.getValue(), row.getKey());
                }
                throw e;
            } finally {
                writer = null;
            }
        } finally {
            LOCK.unlock();
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(clazz);
    }

    /** Stores a copy of the object; the object itself stays unmanaged. */
    public void insert(RealmModel object) {
        requireWrite();
        Field key = primaryKey(object.getClass());
        if (key != null && findByKey(object.getClass(), key, read(key, object)) != null) {
            throw new IllegalArgumentException("Primary key value already exists: " + read(key, object));
        }
        rows(object.getClass()).add(copy(object, true));
    }

    /**
     * Stores a copy of the object, or, when a row has the same primary key, writes the object's values
     * into that row. An object that is already a stored row is left as it is.
     */
    public void insertOrUpdate(RealmModel object) {
        requireWrite();
        if (isStored(object)) {
            return;
        }
        Field key = primaryKey(object.getClass());
        Object existing = key == null ? null : findByKey(object.getClass(), key, read(key, object));
        if (existing != null) {
            copyFields(copy(object, true), existing);
        } else {
            rows(object.getClass()).add(copy(object, true));
        }
    }

    public void insertOrUpdate(Collection<? extends RealmModel> objects) {
        for (RealmModel object : objects) {
            insertOrUpdate(object);
        }
    }

    /** Deletes every row of the class. */
    public void delete(Class<? extends RealmModel> clazz) {
        requireWrite();
        rows(clazz).clear();
    }

    /** Deletes every row of every class. */
    public void deleteAll() {
        requireWrite();
        TABLES.clear();
    }

    /** Unmanaged deep copies of the given rows, readable after this Realm is closed. */
    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copies = new ArrayList<>();
        LOCK.lock();
        try {
            for (E object : objects) {
                copies.add(copy(object, true));
            }
        } finally {
            LOCK.unlock();
        }
        return copies;
    }

    public <E extends RealmModel> E copyFromRealm(E object) {
        LOCK.lock();
        try {
            return copy(object, true);
        } finally {
            LOCK.unlock();
        }
    }

    // ---- the store, used by RealmQuery and RealmObject ----

    static void requireWrite() {
        if (writer != Thread.currentThread()) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
    }

    static List<Object> rows(Class<?> clazz) {
        return TABLES.computeIfAbsent(clazz, c -> new ArrayList<>());
    }

    static void remove(Object row) {
        requireWrite();
        if (!rows(row.getClass()).removeIf(r -> r == row)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
    }

    private static boolean isStored(Object object) {
        for (Object row : rows(object.getClass())) {
            if (row == object) {
                return true;
            }
        }
        return false;
    }

    private static Object findByKey(Class<?> clazz, Field key, Object value) {
        for (Object row : rows(clazz)) {
            if (Objects.equals(read(key, row), value)) {
                return row;
            }
        }
        return null;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field f : fields(clazz)) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        return null;
    }

    /** The persisted fields of a model class: every non-static, non-transient field up to RealmObject. */
    static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    static Field field(Class<?> clazz, String name) {
        for (Field f : fields(clazz)) {
            if (f.getName().equals(name)) {
                return f;
            }
        }
        throw new IllegalArgumentException("Invalid query: field '" + name + "' not found in class '" + clazz.getSimpleName() + "'.");
    }

    static Object read(Field field, Object row) {
        try {
            return field.get(row);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void copyFields(Object from, Object to) {
        try {
            for (Field f : fields(from.getClass())) {
                f.set(to, f.get(from));
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new object of the same class with the same field values; deep also copies dates, lists and linked models. */
    @SuppressWarnings("unchecked")
    private static <T> T copy(T object, boolean deep) {
        try {
            T copy = (T) newInstance(object.getClass());
            for (Field f : fields(object.getClass())) {
                f.set(copy, deep ? copyValue(f.get(object)) : f.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object copyValue(Object value) {
        if (value instanceof RealmModel) {
            return copy(value, true);
        }
        if (value instanceof List) {
            List<Object> list = new ArrayList<>();
            for (Object element : (List<?>) value) {
                list.add(copyValue(element));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    private static Object newInstance(Class<?> clazz) throws ReflectiveOperationException {
        java.lang.reflect.Constructor<?> constructor = clazz.getDeclaredConstructor();
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}

/*
 * Stand-in for the Realm object store. No registry serves a Realm that fits this app (only Realm
 * 10 is served: no getInstance(Context), no RealmBaseAdapter), so this small store keeps the
 * objects in memory for the life of the process, one list per model class.
 */
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The process-wide object store. Every instance shares the same objects, so a write through one
 * Realm is seen through all others. Writes happen between beginTransaction and commitTransaction;
 * each commit refreshes the adapters that asked for automatic updates.
 */
public class Realm {

    /**
     * Stored objects of each model class, in the order they were added.
     */
    private static final Map<Class<?>, List<RealmObject>> objects = new HashMap<Class<?>, List<RealmObject>>();

    /**
     * Raised by every write, so RealmResults know when to run their query again.
     */
    private static int version;

    private static boolean inTransaction;

    /**
     * Held weakly: an adapter that is no longer used does not stay alive through the store.
     */
    private static final List<WeakReference<ChangeListener>> listeners = new ArrayList<WeakReference<ChangeListener>>();

    private static Realm instance;

    /**
     * Told after each commit.
     */
    interface ChangeListener {
        void onChange();
    }

    private Realm() {
    }

    public static Realm getInstance(Context context) {
        if (instance == null) {
            instance = new Realm();
        }
        return instance;
    }

    /**
     * Empties the store, as deleting the database file would.
     */
    public static void deleteRealmFile(Context context) {
        objects.clear();
        inTransaction = false;
        version++;
        notifyListeners();
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<E>(clazz);
    }

    public void beginTransaction() {
        inTransaction = true;
    }

    /**
     * Ends the transaction and tells every listening adapter that the data changed.
     */
    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("commitTransaction without beginTransaction");
        }
        inTransaction = false;
        version++;
        notifyListeners();
    }

    /**
     * Gives the instance back. The store is shared and kept in memory, so nothing is released.
     */
    public void close() {
    }

    /**
     * Makes a new object through the class's no-argument constructor and stores it.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        checkInTransaction();
        E object = newInstance(clazz);
        objectsOf(clazz).add(object);
        version++;
        return object;
    }

    /**
     * Sets every field whose name is a key of json, converting the JSON value to the field's type.
     * When a stored object has the same primary key as json, that object is updated and returned;
     * otherwise a new one is stored.
     */
    public <E extends RealmObject> E createOrUpdateObjectFromJson(Class<E> clazz, JSONObject json) throws JSONException {
        checkInTransaction();
        E object = null;
        Field key = primaryKeyField(clazz);
        if (key != null && json.has(key.getName()) && !json.isNull(key.getName())) {
            Object keyValue = convert(json.get(key.getName()), key);
            for (RealmObject stored : objectsOf(clazz)) {
                if (keyValue.equals(readField(stored, key))) {
                    object = clazz.cast(stored);
                    break;
                }
            }
        }
        boolean created = object == null;
        if (created) {
            object = newInstance(clazz);
        }
        for (Field field : fieldsOf(clazz)) {
            if (json.has(field.getName())) {
                writeField(object, field, convert(json.get(field.getName()), field));
            }
        }
        if (created) {
            objectsOf(clazz).add(object);
        }
        version++;
        return object;
    }

    static void remove(RealmObject object) {
        checkInTransaction();
        List<RealmObject> list = objects.get(object.getClass());
        if (list != null) {
            for (Iterator<RealmObject> it = list.iterator(); it.hasNext(); ) {
                if (it.next() == object) {
                    it.remove();
                    version++;
                    return;
                }
            }
        }
    }

    static int version() {
        return version;
    }

    /**
     * A copy of the stored objects of clazz, so callers may iterate while writing.
     */
    static <E extends RealmObject> List<E> snapshot(Class<E> clazz) {
        List<E> copy = new ArrayList<E>();
        for (RealmObject object : objectsOf(clazz)) {
            copy.add(clazz.cast(object));
        }
        return copy;
    }

    static void addChangeListener(ChangeListener listener) {
        listeners.add(new WeakReference<ChangeListener>(listener));
    }

    /**
     * The value of the named field of object, looked up on its class and superclasses.
     */
    static Object readField(Object object, String name) {
        for (Field field : fieldsOf(object.getClass())) {
            if (field.getName().equals(name)) {
                return readField(object, field);
            }
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + object.getClass().getName());
    }

    private static void notifyListeners() {
        for (WeakReference<ChangeListener> ref : new ArrayList<WeakReference<ChangeListener>>(listeners)) {
            ChangeListener listener = ref.get();
            if (listener == null) {
                listeners.remove(ref);
            } else {
                listener.onChange();
            }
        }
    }

    private static void checkInTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction");
        }
    }

    private static List<RealmObject> objectsOf(Class<?> clazz) {
        List<RealmObject> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<RealmObject>();
            objects.put(clazz, list);
        }
        return list;
    }

    private static <E> E newInstance(Class<E> clazz) {
        try {
            Constructor<E> constructor = clazz.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (Exception e) {
            throw new IllegalArgumentException("Could not create " + clazz.getName(), e);
        }
    }

    /**
     * The instance fields of clazz and its superclasses below RealmObject.
     */
    private static List<Field> fieldsOf(Class<?> clazz) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = clazz; c != null && c != RealmObject.class && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    private static Field primaryKeyField(Class<?> clazz) {
        for (Field field : fieldsOf(clazz)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        return null;
    }

    private static Object readField(Object object, Field field) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void writeField(Object object, Field field, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Converts a value read from JSON to the type of field. JSON null gives null, or the zero
     * value for a primitive field.
     */
    private static Object convert(Object value, Field field) throws JSONException {
        Class<?> type = field.getType();
        if (value == null || value == JSONObject.NULL) {
            if (!type.isPrimitive()) {
                return null;
            }
            value = type == boolean.class ? (Object) Boolean.FALSE : (Object) Integer.valueOf(0);
        }
        try {
            if (type == String.class) {
                return String.valueOf(value);
            }
            if (type == boolean.class || type == Boolean.class) {
                if (value instanceof Boolean) {
                    return value;
                }
                if ("true".equalsIgnoreCase(value.toString()) || "false".equalsIgnoreCase(value.toString())) {
                    return Boolean.valueOf(value.toString());
                }
            } else if (type == Date.class) {
                if (value instanceof Number) {
                    return new Date(((Number) value).longValue());
                }
            } else if (isNumberType(type)) {
                Number number = value instanceof Number ? (Number) value : Double.valueOf(value.toString());
                if (type == int.class || type == Integer.class) {
                    return number.intValue();
                } else if (type == long.class || type == Long.class) {
                    return number.longValue();
                } else if (type == double.class || type == Double.class) {
                    return number.doubleValue();
                } else if (type == float.class || type == Float.class) {
                    return number.floatValue();
                } else if (type == short.class || type == Short.class) {
                    return number.shortValue();
                } else {
                    return number.byteValue();
                }
            } else if (type.isInstance(value)) {
                return value;
            }
        } catch (NumberFormatException e) {
            // Reported below like any other value that does not fit.
        }
        throw new JSONException("Value " + value + " of '" + field.getName() + "' cannot be converted to " + type.getSimpleName());
    }

    private static boolean isNumberType(Class<?> type) {
        return type == int.class || type == Integer.class || type == long.class || type == Long.class
                || type == double.class || type == Double.class || type == float.class || type == Float.class
                || type == short.class || type == Short.class || type == byte.class || type == Byte.class;
    }
}

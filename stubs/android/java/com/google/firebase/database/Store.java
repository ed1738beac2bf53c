// Stand-in for Firebase Realtime Database (not served by the registry): the one process-wide in-memory tree, its
// listeners (called on the main looper, as on a phone) and the value conversions (app objects, maps, lists and
// numbers in; Long, Double, String, Boolean, Map and List out).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.TreeMap;

/**
 * Keeps one process-wide tree only in memory: unlike the Firebase service, nothing is persisted,
 * synced or shared between processes, no security rules or key-character checks apply, and each
 * write changes the tree and queues the listener calls before it returns.
 */
final class Store {

    /** Keys order as in the real database: 32-bit integer keys first, numerically, then the rest as strings. */
    static final java.util.Comparator<String> KEY_ORDER = new java.util.Comparator<String>() {
        @Override
        public int compare(String a, String b) {
            Integer ia = asIndex(a, true);
            Integer ib = asIndex(b, true);
            if (ia != null && ib != null) {
                return Integer.compare(ia, ib);
            }
            if (ia != null) {
                return -1;
            }
            if (ib != null) {
                return 1;
            }
            return a.compareTo(b);
        }
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Object UNSET = new Object();
    private static final Random random = new Random();
    private static final int[] lastRandom = new int[12];
    private static long lastPushTime;

    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final Map<Class<?>, Map<String, Object>> setterCache = new HashMap<>();

    private Store() {
    }

    private static final class Registration {
        final Query query;
        final ValueEventListener valueListener;
        final ChildEventListener childListener;
        Object value = UNSET;
        TreeMap<String, Object> children = new TreeMap<>(KEY_ORDER);
        volatile boolean active = true;

        Registration(Query query, ValueEventListener valueListener, ChildEventListener childListener) {
            this.query = query;
            this.valueListener = valueListener;
            this.childListener = childListener;
        }
    }

    static synchronized void reset() {
        root = null;
        for (Registration r : registrations) {
            r.active = false;
        }
        registrations.clear();
    }

    // ---- paths and keys

    static List<String> parse(String path) {
        List<String> out = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                out.add(segment);
            }
        }
        return Collections.unmodifiableList(out);
    }

    static List<String> concat(List<String> base, String path) {
        List<String> out = new ArrayList<>(base);
        out.addAll(parse(path));
        return Collections.unmodifiableList(out);
    }

    /** A 20-character key: 8 characters of time, then 12 random ones counted up within the same millisecond. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            int i = lastRandom.length - 1;
            while (i >= 0 && lastRandom[i] == 63) {
                lastRandom[i--] = 0;
            }
            if (i >= 0) {
                lastRandom[i]++;
            }
        } else {
            lastPushTime = now;
            for (int i = 0; i < lastRandom.length; i++) {
                lastRandom[i] = random.nextInt(64);
            }
        }
        char[] key = new char[20];
        long time = now;
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        for (int i = 0; i < lastRandom.length; i++) {
            key[8 + i] = PUSH_CHARS.charAt(lastRandom[i]);
        }
        return new String(key);
    }

    private static Integer asIndex(String key, boolean allowNegative) {
        if (!key.matches(allowNegative ? "-?(0|[1-9][0-9]{0,9})" : "0|[1-9][0-9]{0,9}")) {
            return null;
        }
        long value = Long.parseLong(key);
        return value >= Integer.MIN_VALUE && value <= Integer.MAX_VALUE ? (int) value : null;
    }

    // ---- the tree

    private static Object nodeAt(List<String> path) {
        Object node = root;
        for (String segment : path) {
            if (!(node instanceof Map)) {
                return null;
            }
            node = ((Map<?, ?>) node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object copy(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<String, Object> e : ((Map<String, Object>) node).entrySet()) {
            out.put(e.getKey(), copy(e.getValue()));
        }
        return out;
    }

    /** A copy of the data a query sees: the node at its path, cut to its last children when it has a limit. */
    @SuppressWarnings("unchecked")
    private static Object view(Query query) {
        Object node = nodeAt(query.path);
        if (query.limitLast <= 0 || !(node instanceof TreeMap)) {
            return copy(node);
        }
        TreeMap<String, Object> all = (TreeMap<String, Object>) node;
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        for (String key : all.descendingKeySet()) {
            if (out.size() == query.limitLast) {
                break;
            }
            out.put(key, copy(all.get(key)));
        }
        return out;
    }

    @SuppressWarnings("unchecked")
    private static void put(List<String> path, Object node) {
        if (path.isEmpty()) {
            root = node;
            return;
        }
        if (!(root instanceof TreeMap)) {
            if (node == null) {
                return;
            }
            root = new TreeMap<String, Object>(KEY_ORDER);
        }
        List<TreeMap<String, Object>> maps = new ArrayList<>();
        TreeMap<String, Object> current = (TreeMap<String, Object>) root;
        maps.add(current);
        for (int i = 0; i < path.size() - 1; i++) {
            Object next = current.get(path.get(i));
            if (!(next instanceof TreeMap)) {
                if (node == null) {
                    return;
                }
                next = new TreeMap<String, Object>(KEY_ORDER);
                current.put(path.get(i), next);
            }
            current = (TreeMap<String, Object>) next;
            maps.add(current);
        }
        String last = path.get(path.size() - 1);
        if (node == null) {
            current.remove(last);
        } else {
            current.put(last, node);
        }
        // a node left without children no longer exists
        for (int i = maps.size() - 1; i > 0; i--) {
            if (maps.get(i).isEmpty()) {
                maps.get(i - 1).remove(path.get(i - 1));
            }
        }
        if (maps.get(0).isEmpty()) {
            root = null;
        }
    }

    /** Writes every entry (key = path relative to base, "" for base itself) at once, then tells the listeners. */
    static synchronized void write(List<String> base, Map<String, Object> values) {
        long now = System.currentTimeMillis();
        Map<List<String>, Object> nodes = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : values.entrySet()) {
            nodes.put(concat(base, e.getKey()), toNode(e.getValue(), now, 0));
        }
        for (Map.Entry<List<String>, Object> e : nodes.entrySet()) {
            // Entries are applied in map order with no check that one update path lies under
            // another, a case Firebase rejects with an exception.
            put(e.getKey(), e.getValue());
        }
        for (Registration r : new ArrayList<>(registrations)) {
            for (List<String> written : nodes.keySet()) {
                if (startsWith(r.query.path, written) || startsWith(written, r.query.path)) {
                    refresh(r);
                    break;
                }
            }
        }
    }

    private static boolean startsWith(List<String> path, List<String> prefix) {
        return path.size() >= prefix.size() && path.subList(0, prefix.size()).equals(prefix);
    }

    // ---- listeners

    static synchronized void addValue(Query query, ValueEventListener listener) {
        Registration r = new Registration(query, listener, null);
        registrations.add(r);
        refresh(r);
    }

    static synchronized void addChild(Query query, ChildEventListener listener) {
        Registration r = new Registration(query, null, listener);
        registrations.add(r);
        refresh(r);
    }

    static synchronized void readOnce(Query query, final ValueEventListener listener) {
        final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(query.path), view(query));
        post(new Runnable() {
            @Override
            public void run() {
                listener.onDataChange(snapshot);
            }
        });
    }

    static synchronized void remove(List<String> path, Object listener) {
        if (listener == null) {
            return;
        }
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration r = registrations.get(i);
            if (r.query.path.equals(path) && (r.valueListener == listener || r.childListener == listener)) {
                r.active = false;
                registrations.remove(i);
            }
        }
    }

    /** Compares what the registration last delivered with the data now, and posts the differences. */
    @SuppressWarnings("unchecked")
    private static void refresh(final Registration r) {
        Object now = view(r.query);
        if (r.valueListener != null) {
            if (r.value != UNSET && Objects.equals(r.value, now)) {
                return;
            }
            r.value = now;
            final DataSnapshot snapshot = new DataSnapshot(new DatabaseReference(r.query.path), now);
            post(new Runnable() {
                @Override
                public void run() {
                    if (r.active) {
                        r.valueListener.onDataChange(snapshot);
                    }
                }
            });
            return;
        }
        // onChildMoved is never called, because children are compared by key only and a child
        // keeps its place in key order.
        TreeMap<String, Object> children = now instanceof TreeMap
                ? (TreeMap<String, Object>) now : new TreeMap<String, Object>(KEY_ORDER);
        TreeMap<String, Object> before = r.children;
        r.children = children;
        final DatabaseReference parent = new DatabaseReference(r.query.path);
        for (final Map.Entry<String, Object> e : before.entrySet()) {
            if (!children.containsKey(e.getKey())) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (r.active) {
                            r.childListener.onChildRemoved(new DataSnapshot(parent.child(e.getKey()), e.getValue()));
                        }
                    }
                });
            }
        }
        String previous = null;
        for (final Map.Entry<String, Object> e : children.entrySet()) {
            final String previousKey = previous;
            previous = e.getKey();
            final boolean added = !before.containsKey(e.getKey());
            if (!added && Objects.equals(before.get(e.getKey()), e.getValue())) {
                continue;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    if (!r.active) {
                        return;
                    }
                    DataSnapshot snapshot = new DataSnapshot(parent.child(e.getKey()), e.getValue());
                    if (added) {
                        r.childListener.onChildAdded(snapshot, previousKey);
                    } else {
                        r.childListener.onChildChanged(snapshot, previousKey);
                    }
                }
            });
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- values in

    @SuppressWarnings("unchecked")
    private static Object toNode(Object value, long now, int depth) {
        if (depth > 32) {
            throw new DatabaseException("Value nests more than 32 levels deep (a cycle?)");
        }
        if (value == null || value instanceof String || value instanceof Boolean) {
            return value;
        }
        if (value instanceof Character || value instanceof Enum) {
            return value instanceof Enum ? ((Enum<?>) value).name() : value.toString();
        }
        if (value instanceof Number) {
            if (value instanceof Double || value instanceof Float || value instanceof java.math.BigDecimal) {
                double d = ((Number) value).doubleValue();
                return d == Math.rint(d) && Math.abs(d) < 9.007199254740992E15 ? (Object) (long) d : (Object) d;
            }
            return ((Number) value).longValue();
        }
        TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
        if (value instanceof Map) {
            Map<Object, Object> map = (Map<Object, Object>) value;
            // ServerValue.TIMESTAMP becomes this device's clock at the moment of the write,
            // whereas Firebase stores the server's time.
            if (map.size() == 1 && "timestamp".equals(map.get(".sv"))) {
                return now;
            }
            for (Map.Entry<Object, Object> e : map.entrySet()) {
                // Map keys of any type are stored as their String.valueOf text, whereas Firebase
                // rejects maps whose keys are not strings.
                putChild(out, String.valueOf(e.getKey()), e.getValue(), now, depth);
            }
        } else if (value instanceof Collection) {
            // Any Collection and any array is stored as a map keyed by index, whereas Firebase
            // accepts only Lists and throws for arrays and other collections.
            int i = 0;
            for (Object item : (Collection<Object>) value) {
                putChild(out, String.valueOf(i++), item, now, depth);
            }
        } else if (value.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(value); i++) {
                putChild(out, String.valueOf(i), Array.get(value, i), now, depth);
            }
        } else {
            beanToNode(value, out, now, depth);
        }
        return out.isEmpty() ? null : out;
    }

    private static void putChild(TreeMap<String, Object> out, String key, Object value, long now, int depth) {
        Object node = toNode(value, now, depth + 1);
        if (node != null) {
            out.put(key, node);
        }
    }

    /** An app object is stored through its public getters (getX, isX) and public fields. */
    private static void beanToNode(Object bean, TreeMap<String, Object> out, long now, int depth) {
        // Annotations such as @Exclude and @PropertyName are not read, so every public getter and
        // public field is stored under its plain name.
        Class<?> cls = bean.getClass();
        Map<String, Object> members = new HashMap<>();
        for (Method m : cls.getMethods()) {
            String name = m.getName();
            Class<?> type = m.getReturnType();
            if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                    || m.getDeclaringClass() == Object.class || type == void.class) {
                continue;
            }
            if (name.startsWith("get") && name.length() > 3) {
                members.put(decapitalize(name.substring(3)), m);
            } else if (name.startsWith("is") && name.length() > 2 && (type == boolean.class || type == Boolean.class)) {
                members.put(decapitalize(name.substring(2)), m);
            }
        }
        for (Field f : cls.getFields()) {
            int mod = f.getModifiers();
            if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !members.containsKey(f.getName())) {
                members.put(f.getName(), f);
            }
        }
        if (members.isEmpty()) {
            throw new DatabaseException("No properties to store found on class " + cls.getName());
        }
        for (Map.Entry<String, Object> e : members.entrySet()) {
            try {
                Object member = e.getValue();
                if (member instanceof Method) {
                    ((Method) member).setAccessible(true);
                }
                Object value = member instanceof Method ? ((Method) member).invoke(bean) : ((Field) member).get(bean);
                putChild(out, e.getKey(), value, now, depth);
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not read property " + e.getKey() + " of " + cls.getName(), ex);
            }
        }
    }

    private static String decapitalize(String name) {
        if (name.length() > 1 && Character.isUpperCase(name.charAt(0)) && Character.isUpperCase(name.charAt(1))) {
            return name;
        }
        return Character.toLowerCase(name.charAt(0)) + name.substring(1);
    }

    // ---- values out

    /** Plain form: maps become HashMaps, or ArrayLists when their keys are mostly 0..n-1, as the real database does. */
    @SuppressWarnings("unchecked")
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) {
            return node;
        }
        Map<String, Object> map = (Map<String, Object>) node;
        List<Object> list = asList(map, true);
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                list.set(i, toPlain(list.get(i)));
            }
            return list;
        }
        Map<String, Object> out = new HashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            out.put(e.getKey(), toPlain(e.getValue()));
        }
        return out;
    }

    /** The children by index when every key is one (dense: more than half of 0..max present), else null. */
    private static List<Object> asList(Map<String, Object> map, boolean dense) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer index = asIndex(key, false);
            if (index == null) {
                return null;
            }
            max = Math.max(max, index);
        }
        if (dense && max >= 2 * map.size()) {
            return null;
        }
        List<Object> list = new ArrayList<>(Collections.nCopies(max + 1, null));
        for (Map.Entry<String, Object> e : map.entrySet()) {
            list.set(Integer.parseInt(e.getKey()), e.getValue());
        }
        return list;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static Object convert(Object node, Type type) {
        if (node == null) {
            return null;
        }
        Class<?> cls = rawClass(type);
        if (cls == Object.class) {
            return toPlain(node);
        }
        if (cls == String.class || cls == Boolean.class || cls == boolean.class) {
            if (!(cls == String.class ? node instanceof String : node instanceof Boolean)) {
                throw failed(node, cls);
            }
            return node;
        }
        if (cls.isPrimitive() || Number.class.isAssignableFrom(cls)) {
            if (!(node instanceof Number)) {
                throw failed(node, cls);
            }
            Number n = (Number) node;
            if (cls == Integer.class || cls == int.class) {
                // An out-of-range number wraps silently, for example a stored 3000000000 read as
                // int gives -1294967296, whereas Firebase throws for a value outside the 32-bit
                // range.
                return n.intValue();
            } else if (cls == Long.class || cls == long.class) {
                return n.longValue();
            } else if (cls == Double.class || cls == double.class) {
                return n.doubleValue();
            } else if (cls == Float.class || cls == float.class) {
                return n.floatValue();
            } else if (cls == Short.class || cls == short.class) {
                return n.shortValue();
            } else if (cls == Byte.class || cls == byte.class) {
                return n.byteValue();
            } else if (cls == Number.class) {
                return n;
            }
            throw failed(node, cls);
        }
        if (cls.isEnum()) {
            if (!(node instanceof String)) {
                throw failed(node, cls);
            }
            return Enum.valueOf((Class<Enum>) cls, (String) node);
        }
        if (!(node instanceof Map)) {
            throw failed(node, cls);
        }
        Map<String, Object> map = (Map<String, Object>) node;
        if (Map.class.isAssignableFrom(cls)) {
            Map<String, Object> out = cls.isInterface() ? new HashMap<String, Object>() : (Map<String, Object>) create(cls);
            for (Map.Entry<String, Object> e : map.entrySet()) {
                out.put(e.getKey(), convert(e.getValue(), typeArgument(type, 1)));
            }
            return out;
        }
        if (Collection.class.isAssignableFrom(cls)) {
            Collection<Object> out = cls.isInterface() ? new ArrayList<Object>() : (Collection<Object>) create(cls);
            List<Object> items = asList(map, false);
            for (Object item : items != null ? items : map.values()) {
                out.add(convert(item, typeArgument(type, 0)));
            }
            return out;
        }
        Object bean = create(cls);
        Map<String, Object> setters = setters(cls);
        for (Map.Entry<String, Object> e : map.entrySet()) {
            // A key with no matching setter or field is dropped without notice, whereas Firebase
            // logs a warning for each one.
            Object member = setters.get(e.getKey().toLowerCase(java.util.Locale.ROOT));
            try {
                if (member instanceof Method) {
                    Method m = (Method) member;
                    Object value = convert(e.getValue(), m.getGenericParameterTypes()[0]);
                    if (value != null || !m.getParameterTypes()[0].isPrimitive()) {
                        m.invoke(bean, value);
                    }
                } else if (member instanceof Field) {
                    Field f = (Field) member;
                    Object value = convert(e.getValue(), f.getGenericType());
                    if (value != null || !f.getType().isPrimitive()) {
                        f.set(bean, value);
                    }
                }
            } catch (ReflectiveOperationException ex) {
                throw new DatabaseException("Could not set property " + e.getKey() + " of " + cls.getName(), ex);
            }
        }
        return bean;
    }

    /** An app class is filled through its public setters (setX) and public fields, matched by name ignoring case. */
    private static synchronized Map<String, Object> setters(Class<?> cls) {
        Map<String, Object> setters = setterCache.get(cls);
        if (setters == null) {
            setters = new HashMap<>();
            for (Method m : cls.getMethods()) {
                if (!Modifier.isStatic(m.getModifiers()) && m.getName().startsWith("set")
                        && m.getName().length() > 3 && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    setters.put(m.getName().substring(3).toLowerCase(java.util.Locale.ROOT), m);
                }
            }
            for (Field f : cls.getFields()) {
                int mod = f.getModifiers();
                String key = f.getName().toLowerCase(java.util.Locale.ROOT);
                if (!Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !setters.containsKey(key)) {
                    setters.put(key, f);
                }
            }
            setterCache.put(cls, setters);
        }
        return setters;
    }

    private static Object create(Class<?> cls) {
        try {
            Constructor<?> constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new DatabaseException("Class " + cls.getName() + " needs a constructor without arguments", e);
        }
    }

    private static DatabaseException failed(Object node, Class<?> cls) {
        return new DatabaseException("Failed to convert a value of type " + node.getClass().getName()
                + " to " + cls.getName());
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof WildcardType) {
            return rawClass(((WildcardType) type).getUpperBounds()[0]);
        }
        return Object.class;
    }

    private static Type typeArgument(Type type, int index) {
        if (type instanceof ParameterizedType) {
            Type[] arguments = ((ParameterizedType) type).getActualTypeArguments();
            if (arguments.length > index) {
                return arguments[index];
            }
        }
        return Object.class;
    }
}

// Stand-in for the Firebase Realtime Database SDK (not served here): one in-memory tree of raw values
// (Map nodes; Long, Double, String, Boolean leaves) shared by the app and the backend stand-in, with
// value listeners and completions called on the main looper no sooner than the real service answers
// over the network: after the next frame, so after the screen that asked has been laid out.
// reset/read/write/loadJson/refuse are
// the stand-in's own host API (backend stand-in, start command, tests).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

public class FirebaseDatabase {
    static final String DENIED = "Permission denied";
    static final Gson GSON = new Gson();
    // Integer-like keys first, numerically; then the other keys as strings.
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer x = intKey(a), y = intKey(b);
        if (x != null && y != null) return Integer.compare(x, y);
        if (x != null || y != null) return x != null ? -1 : 1;
        return a.compareTo(b);
    };

    private static FirebaseDatabase instance;

    private final Object lock = new Object();
    private Object tree;
    private final Set<String> refused = new HashSet<>();
    private final List<Registration> registrations = new ArrayList<>();

    private static class Registration {
        final Query query;
        final ValueEventListener listener;
        volatile boolean active = true;
        boolean delivered;
        Object last;

        Registration(Query query, ValueEventListener listener) {
            this.query = query;
            this.listener = listener;
        }
    }

    /**
     * Built on first call with no setup; Firebase's getInstance instead needs an initialized
     * default FirebaseApp and throws when there is none.
     */
    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, "");
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, normalize(path));
    }

    // ---- host API ----

    public static synchronized void reset() {
        FirebaseDatabase db = getInstance();
        synchronized (db.lock) {
            db.tree = null;
            db.refused.clear();
            for (Registration r : db.registrations) r.active = false;
            db.registrations.clear();
        }
    }

    /** Deep copy of the value at path as getValue() gives it (array-like nodes as lists), or null. */
    public Object read(String path) {
        synchronized (lock) {
            return output(get(normalize(path)));
        }
    }

    public void write(String path, Object value) {
        update(Collections.singletonMap(normalize(path), value), false);
    }

    public void loadJson(String path, String json) {
        write(path, plain(JsonParser.parseString(json)));
    }

    public void refuse(String path) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            refused.add(normalize(path));
            for (Registration r : new ArrayList<>(registrations)) {
                if (isRefused(r.query.path)) {
                    r.active = false;
                    registrations.remove(r);
                    out.add(() -> r.listener.onCancelled(new DatabaseError(DENIED)));
                }
            }
        }
        post(out);
    }

    // ---- used by Query / DatabaseReference ----

    void listen(Query q, ValueEventListener l, boolean once) {
        List<Runnable> out = new ArrayList<>();
        synchronized (lock) {
            if (isRefused(q.path)) {
                out.add(() -> l.onCancelled(new DatabaseError(DENIED)));
            } else {
                Registration r = new Registration(q, l);
                if (!once) registrations.add(r);
                deliver(r, q.select(get(q.path)), out);
            }
        }
        post(out);
    }

    void unlisten(Query q, ValueEventListener l) {
        synchronized (lock) {
            for (Registration r : new ArrayList<>(registrations)) {
                // Every registration of this listener at the same path is removed, whatever its
                // filter or limit, whereas Firebase removes it only from the query it is called
                // on.
                if (r.listener == l && r.query.path.equals(q.path)) {
                    r.active = false;
                    registrations.remove(r);
                }
            }
        }
    }

    /** Sets each path (absolute) to its value; null or empty removes. Returns the error, or null. */
    DatabaseError update(Map<String, Object> changes, boolean fromApp) {
        // Timestamps come from the device clock here, while Firebase fills ServerValue.TIMESTAMP
        // on the server with the server's own time.
        long now = System.currentTimeMillis();
        Map<String, Object> raw = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : changes.entrySet()) raw.put(e.getKey(), toRaw(e.getValue(), now));
        List<Runnable> out;
        synchronized (lock) {
            if (fromApp) {
                for (String p : raw.keySet()) {
                    if (isRefused(p) || p.startsWith(".info")) return new DatabaseError(DENIED);
                }
            }
            for (Map.Entry<String, Object> e : raw.entrySet()) tree = put(tree, segs(e.getKey()), 0, e.getValue());
            out = changed(raw.keySet());
        }
        post(out);
        return null;
    }

    static void post(List<Runnable> out) {
        if (out.isEmpty()) return;
        Handler h = new Handler(Looper.getMainLooper());
        h.post(() -> Choreographer.getInstance().postFrameCallback(frame -> {
            for (Runnable r : out) h.post(r);
        }));
    }

    // ---- under the lock ----

    private List<Runnable> changed(Collection<String> paths) {
        List<Runnable> out = new ArrayList<>();
        for (Registration r : registrations) {
            for (String p : paths) {
                if (under(p, r.query.path) || under(r.query.path, p)) {
                    Object v = r.query.select(get(r.query.path));
                    if (!r.delivered || !Objects.equals(v, r.last)) deliver(r, v, out);
                    break;
                }
            }
        }
        return out;
    }

    private void deliver(Registration r, Object v, List<Runnable> out) {
        r.delivered = true;
        r.last = v;
        DataSnapshot snap = new DataSnapshot(new DatabaseReference(this, r.query.path), v);
        out.add(() -> {
            if (r.active) r.listener.onDataChange(snap);
        });
    }

    private boolean isRefused(String path) {
        for (String p : refused) if (under(path, p)) return true;
        return false;
    }

    private Object get(String path) {
        if (path.equals(".info") || path.startsWith(".info/")) {
            // serverTimeOffset is always 0 here, while Firebase reports its estimate of the gap
            // between the device and server clocks.
            Map<String, Object> info = Collections.singletonMap("serverTimeOffset", 0L);
            return child(info, path.substring(5));
        }
        return child(tree, path);
    }

    // ---- plain tree helpers ----

    /** True when path is at or under parent. */
    static boolean under(String path, String parent) {
        return parent.isEmpty() || path.equals(parent) || path.startsWith(parent + "/");
    }

    static String normalize(String path) {
        return String.join("/", segs(path));
    }

    static List<String> segs(String path) {
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) if (!s.isEmpty()) out.add(s);
        return out;
    }

    static Object child(Object node, String path) {
        for (String s : segs(path)) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(s);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    private static Object put(Object node, List<String> segs, int i, Object value) {
        if (i == segs.size()) return value;
        Map<String, Object> m = node instanceof Map ? (Map<String, Object>) node : new TreeMap<>(KEY_ORDER);
        Object c = put(m.get(segs.get(i)), segs, i + 1, value);
        if (c == null) m.remove(segs.get(i));
        else m.put(segs.get(i), c);
        return m.isEmpty() ? null : m;
    }

    static Integer intKey(String k) {
        if (!k.matches("0|-?[1-9][0-9]{0,9}")) return null;
        long v = Long.parseLong(k);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Deep copy keeping the stored shape (maps in key order). */
    @SuppressWarnings("unchecked")
    static Object copy(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) out.put(e.getKey(), copy(e.getValue()));
        return out;
    }

    /** Deep copy as Firebase hands values out: nodes with mostly 0..n keys become lists. */
    @SuppressWarnings("unchecked")
    static Object output(Object v) {
        if (!(v instanceof Map)) return v;
        Map<String, Object> m = (Map<String, Object>) v;
        boolean array = !m.isEmpty();
        int max = -1;
        for (String k : m.keySet()) {
            Integer i = intKey(k);
            if (i == null || i < 0) array = false;
            else max = Math.max(max, i);
        }
        if (array && max < 2 * m.size()) {
            List<Object> l = new ArrayList<>(Collections.nCopies(max + 1, null));
            for (Map.Entry<String, Object> e : m.entrySet()) l.set(intKey(e.getKey()), output(e.getValue()));
            return l;
        }
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : m.entrySet()) out.put(e.getKey(), output(e.getValue()));
        return out;
    }

    /** Any written value to the stored shape; ServerValue.TIMESTAMP becomes now. */
    static Object toRaw(Object v, long now) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Character || v instanceof Enum) return v.toString();
        if (v instanceof Number) return number((Number) v);
        if (v instanceof JsonElement) return toRaw(plain((JsonElement) v), now);
        if (v instanceof Collection) v = ((Collection<?>) v).toArray();
        if (v instanceof Object[]) {
            Map<String, Object> m = new LinkedHashMap<>();
            Object[] a = (Object[]) v;
            for (int i = 0; i < a.length; i++) m.put(String.valueOf(i), a[i]);
            v = m;
        }
        // Other objects become JSON through gson from their fields, private ones included, while
        // Firebase maps objects through public fields and getters and honours its own annotations,
        // so the stored shape can differ.
        if (!(v instanceof Map)) return toRaw(GSON.toJsonTree(v), now);
        Map<?, ?> m = (Map<?, ?>) v;
        if (m.size() == 1 && "timestamp".equals(m.get(".sv"))) return now;
        Map<String, Object> node = new TreeMap<>(KEY_ORDER);
        for (Map.Entry<?, ?> e : m.entrySet()) {
            Object c = toRaw(e.getValue(), now);
            if (c != null) node.put(String.valueOf(e.getKey()), c);
        }
        return node.isEmpty() ? null : node;
    }

    private static Object number(Number n) {
        if (n instanceof Long || n instanceof Integer || n instanceof Short || n instanceof Byte) return n.longValue();
        if (n instanceof BigDecimal) {
            try {
                return ((BigDecimal) n).longValueExact();
            } catch (ArithmeticException e) {
                return n.doubleValue();
            }
        }
        double d = n.doubleValue();
        return d == Math.rint(d) && Math.abs(d) < 9.0e15 ? (Object) (long) d : (Object) d;
    }

    private static Object plain(JsonElement j) {
        if (j == null || j.isJsonNull()) return null;
        if (j.isJsonObject()) {
            Map<String, Object> m = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> e : j.getAsJsonObject().entrySet()) m.put(e.getKey(), plain(e.getValue()));
            return m;
        }
        if (j.isJsonArray()) {
            List<Object> l = new ArrayList<>();
            for (JsonElement e : j.getAsJsonArray()) l.add(plain(e));
            return l;
        }
        JsonPrimitive p = j.getAsJsonPrimitive();
        return p.isBoolean() ? (Object) p.getAsBoolean() : p.isString() ? p.getAsString() : p.getAsBigDecimal();
    }
}

package crmserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * The rows of one entity, in memory. Each row is the field map the app sent plus "tid" (the id),
 * "deleteFlag" (1 = deleted; rows stay so that incremental lists can report them) and "timeStamp"
 * (raised on every change, for the app's "rows changed since" queries).
 */
public class Store {
    private static long lastStamp;

    public final String name;
    private final Map<Long, Map<String, Object>> rows = new LinkedHashMap<>();
    private long nextId = 1;

    public Store(String name) { this.name = name; }

    /** Strictly increasing milliseconds. */
    public static synchronized long stamp() {
        lastStamp = Math.max(lastStamp + 1, System.currentTimeMillis());
        return lastStamp;
    }

    /** Unix seconds, the unit of the app's inputTime/createTime fields. */
    public static long now() { return System.currentTimeMillis() / 1000; }

    public synchronized Map<String, Object> add(Map<String, Object> fields) {
        Map<String, Object> row = new LinkedHashMap<>(fields);
        long id = nextId++;
        row.put("tid", id);
        row.putIfAbsent("deleteFlag", 0);
        row.put("timeStamp", stamp());
        rows.put(id, row);
        return row;
    }

    public synchronized Map<String, Object> get(long id) { return rows.get(id); }

    /** The row, or a business error the app shows. */
    public Map<String, Object> need(long id) {
        Map<String, Object> row = get(id);
        if (row == null) throw new CrmServer.Fail("记录不存在（" + name + " " + id + "）");
        return row;
    }

    public synchronized Map<String, Object> update(long id, Map<String, Object> fields) {
        Map<String, Object> row = need(id);
        row.putAll(fields);
        row.put("tid", id);
        row.put("timeStamp", stamp());
        return row;
    }

    public Map<String, Object> delete(long id) { return update(id, CrmServer.map("deleteFlag", 1)); }

    public synchronized void remove(long id) { rows.remove(id); }

    /** Matching rows, newest first. */
    public synchronized List<Map<String, Object>> find(Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> l = new ArrayList<>();
        for (Map<String, Object> row : rows.values()) if (p.test(row)) l.add(row);
        Collections.reverse(l);
        return l;
    }

    /** Rows not deleted whose fields equal the given key/value pairs (numbers and their text compare equal). */
    public List<Map<String, Object>> where(Object... kv) {
        return find(row -> {
            if (lng(row.get("deleteFlag")) != 0) return false;
            for (int i = 0; i < kv.length; i += 2) if (!same(row.get((String) kv[i]), kv[i + 1])) return false;
            return true;
        });
    }

    /** Rows of a company changed after the given stamp, deleted ones included. */
    public List<Map<String, Object>> changedSince(long companyId, long timeStamp) {
        return find(row -> lng(row.get("companyId")) == companyId && lng(row.get("timeStamp")) > timeStamp);
    }

    public static <T> List<T> page(List<T> l, long start, long length) {
        int from = (int) Math.min(Math.max(start, 0), l.size());
        return new ArrayList<>(l.subList(from, (int) Math.min(from + Math.max(length, 0), l.size())));
    }

    public static boolean same(Object a, Object b) {
        return a == null || b == null ? a == b : text(a).equals(text(b));
    }

    private static String text(Object o) {
        if (o instanceof Number && ((Number) o).doubleValue() == ((Number) o).longValue()) return String.valueOf(((Number) o).longValue());
        return String.valueOf(o).trim();
    }

    public static long lng(Object v) {
        if (v instanceof Number) return ((Number) v).longValue();
        String t = v == null ? "" : v.toString().trim();
        return t.isEmpty() ? 0 : t.matches("-?\\d+") ? Long.parseLong(t) : (long) Double.parseDouble(t);
    }

    public static String str(Object v) { return v == null ? "" : v.toString(); }
}

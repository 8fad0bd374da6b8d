// Stand-in for the host platform: one in-memory table per entity, behind the query, load and save helpers.
package kd.bos.servicehelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.orm.query.QFilter;

/**
 * Every table lives only in this static map inside the running JVM, so stored data is gone after
 * clear() or when the process ends, unlike the platform's database, which keeps data across runs.
 */
public final class MemoryDb {
    private static final Map<String, Map<Object, DynamicObject>> TABLES = new HashMap<>();

    /** Empties every table. */
    public static void clear() {
        TABLES.clear();
    }

    /** Stores a copy of the object under its id, in the table of its entity. */
    public static void store(DynamicObject obj) {
        TABLES.computeIfAbsent(obj.getDynamicObjectType().getName(), k -> new LinkedHashMap<>()).put(obj.getPkValue(), copy(obj));
    }

    /** A copy of the object, its entries copied row by row; references are shared. */
    static DynamicObject copy(DynamicObject obj) {
        DynamicObject copy = new DynamicObject(new DynamicObjectType(obj.getDynamicObjectType().getName()));
        for (String name : obj.getDynamicObjectType().getProperties()) {
            Object value = obj.get(name);
            if (value instanceof DynamicObjectCollection) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                ((DynamicObjectCollection) value).forEach(row -> rows.add(copy(row)));
                value = rows;
            }
            copy.set(name, value);
        }
        return copy;
    }

    /** The stored objects of which at least one row passes the filters. */
    static List<DynamicObject> find(String entity, QFilter[] filters) {
        Set<String> paths = new LinkedHashSet<>();
        addFilterProperties(paths, filters);
        List<DynamicObject> found = new ArrayList<>();
        for (DynamicObject obj : table(entity)) {
            if (rows(obj, paths).stream().anyMatch(row -> passes(row, filters))) {
                found.add(obj);
            }
        }
        return found;
    }

    /**
     * One row per stored object and per combination of the rows of the entries that the fields,
     * filters and order name, holding the fields and the order fields; references give their id.
     */
    static List<Map<String, Object>> select(String entity, String fields, QFilter[] filters, String orderBy) {
        List<String> names = new ArrayList<>();
        Comparator<Map<String, Object>> order = (a, b) -> 0;
        for (String field : fields.split(",")) {
            names.add(field.trim());
        }
        for (String part : orderBy == null || orderBy.trim().isEmpty() ? new String[0] : orderBy.split(",")) {
            String[] words = part.trim().split("\\s+");
            names.add(words[0]);
            @SuppressWarnings({"unchecked", "rawtypes"})
            Comparator<Map<String, Object>> byField = Comparator.comparing(row -> (Comparable) row.get(words[0]),
                Comparator.nullsFirst(Comparator.naturalOrder()));
            order = order.thenComparing(words.length > 1 && "desc".equalsIgnoreCase(words[1]) ? byField.reversed() : byField);
        }
        Set<String> paths = new LinkedHashSet<>(names);
        addFilterProperties(paths, filters);
        List<Map<String, Object>> result = new ArrayList<>();
        for (DynamicObject obj : table(entity)) {
            for (Function<String, Object> row : rows(obj, paths)) {
                if (passes(row, filters)) {
                    Map<String, Object> values = new LinkedHashMap<>();
                    names.forEach(name -> values.put(name, row.apply(name)));
                    result.add(values);
                }
            }
        }
        // Without orderBy the comparator treats all rows as equal, so rows keep the order in which
        // their objects were first stored; a database gives no such promise for a query with no
        // ORDER BY.
        result.sort(order);
        return result;
    }

    private static Collection<DynamicObject> table(String entity) {
        return TABLES.getOrDefault(entity, Collections.emptyMap()).values();
    }

    private static void addFilterProperties(Set<String> paths, QFilter[] filters) {
        for (QFilter filter : filters == null ? new QFilter[0] : filters) {
            if (filter != null) {
                filter.addProperties(paths);
            }
        }
    }

    private static boolean passes(Function<String, Object> row, QFilter[] filters) {
        return filters == null || Arrays.stream(filters).allMatch(filter -> filter == null || filter.test(row));
    }

    private static List<Function<String, Object>> rows(DynamicObject obj, Set<String> paths) {
        List<Map<String, DynamicObject>> combinations = new ArrayList<>();
        combinations.add(new HashMap<>());
        Set<String> entries = new LinkedHashSet<>();
        for (String path : paths) {
            String head = path.split("\\.")[0];
            if (obj.get(head) instanceof DynamicObjectCollection) {
                entries.add(head);
            }
        }
        for (String entry : entries) {
            DynamicObjectCollection entryRows = obj.getDynamicObjectCollection(entry);
            List<Map<String, DynamicObject>> next = new ArrayList<>();
            for (Map<String, DynamicObject> combination : combinations) {
                for (DynamicObject entryRow : entryRows.isEmpty() ? Collections.singletonList((DynamicObject) null) : entryRows) {
                    Map<String, DynamicObject> joined = new HashMap<>(combination);
                    joined.put(entry, entryRow);
                    next.add(joined);
                }
            }
            combinations = next;
        }
        List<Function<String, Object>> rows = new ArrayList<>();
        for (Map<String, DynamicObject> combination : combinations) {
            rows.add(path -> {
                String head = path.split("\\.")[0];
                Object value;
                if (combination.containsKey(head)) {
                    DynamicObject entryRow = combination.get(head);
                    value = entryRow == null || head.equals(path) ? null : entryRow.get(path.substring(head.length() + 1));
                } else {
                    value = obj.get(path);
                }
                return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
            });
        }
        return rows;
    }
}

// Stand-in for the host platform: a query filter, its links read left to right.
package kd.bos.orm.query;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import kd.bos.dataentity.entity.DynamicObject;

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> links = new ArrayList<>();
    private final List<Boolean> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp;
        this.value = value;
    }

    public QFilter and(String property, String cp, Object value) {
        return and(new QFilter(property, cp, value));
    }

    public QFilter and(QFilter filter) {
        links.add(filter);
        ors.add(false);
        return this;
    }

    public QFilter or(QFilter filter) {
        links.add(filter);
        ors.add(true);
        return this;
    }

    /** The properties that this filter and its links read. */
    public void addProperties(Collection<String> names) {
        names.add(property);
        links.forEach(link -> link.addProperties(names));
    }

    /** Whether a row, read through values, passes; values compare as text. */
    public boolean test(Function<String, Object> values) {
        String actual = text(values.apply(property));
        // Any operator but in is compared as equality here; the platform turns filters into SQL
        // and supports many more operators, such as like.
        Collection<?> expected = QCP.in.equals(cp)
            ? value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value
            : Arrays.asList(value);
        boolean result = expected.stream().anyMatch(v -> text(v).equals(actual));
        for (int i = 0; i < links.size(); i++) {
            result = ors.get(i) ? result || links.get(i).test(values) : result && links.get(i).test(values);
        }
        return result;
    }

    private static String text(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return String.valueOf(value);
    }
}

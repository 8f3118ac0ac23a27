/*
 * Stand-in for the host platform (kd.bos): a filter on a property path of a record, with the
 * operators =, !=, <>, in, not in, <, <=, >, >=, like, joined with and/or. A reference compares by
 * its id, a multi-basedata field or entry matches when any row does, numbers compare by value.
 * Not the real platform.
 */
package kd.bos.orm.query;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

public class QFilter {

    private final String property;
    private final String cp;
    private final Object value;
    private final List<QFilter> ands = new ArrayList<>();
    private final List<QFilter> ors = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter other) {
        ands.add(other);
        return this;
    }

    public QFilter or(QFilter other) {
        ors.add(other);
        return this;
    }

    public QFilter[] toArray() {
        return new QFilter[]{this};
    }

    public String getProperty() {
        return property;
    }

    public Object getValue() {
        return value;
    }

    /** Whether a record passes: (this and all ands) or any of the ors. */
    public boolean test(DynamicObject row) {
        boolean self = matches(row) && ands.stream().allMatch(f -> f.test(row));
        return self || ors.stream().anyMatch(f -> f.test(row));
    }

    private boolean matches(DynamicObject row) {
        int dot = property.indexOf('.');
        if (dot > 0) {
            Object head = row.get(property.substring(0, dot));
            if (head instanceof DynamicObjectCollection) {
                QFilter inner = new QFilter(property.substring(dot + 1), cp, value);
                boolean any = ((DynamicObjectCollection) head).stream().anyMatch(inner::matches);
                return cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp)
                        ? ((DynamicObjectCollection) head).stream().allMatch(inner::matches) : any;
            }
        }
        Object actual = row.get(property);
        if (actual instanceof DynamicObjectCollection) {
            DynamicObjectCollection rows = (DynamicObjectCollection) actual;
            boolean negative = cp.startsWith("not") || "!=".equals(cp) || "<>".equals(cp);
            return negative ? rows.stream().allMatch(r -> compare(r.get("fbasedataid"))) : rows.stream().anyMatch(r -> compare(r.get("fbasedataid")));
        }
        return compare(actual);
    }

    private boolean compare(Object value0) {
        Object actual = value0 instanceof DynamicObject ? ((DynamicObject) value0).getPkValue() : value0;
        switch (cp) {
            case "=":
                return same(actual, value);
            case "!=":
            case "<>":
                return !same(actual, value);
            case "in":
                return values().stream().anyMatch(v -> same(actual, v));
            case "not in":
                return values().stream().noneMatch(v -> same(actual, v));
            case "<":
                return order(actual, value) < 0;
            case "<=":
                return order(actual, value) <= 0;
            case ">":
                return order(actual, value) > 0;
            case ">=":
                return order(actual, value) >= 0;
            case "like":
                // Only % is turned into a wildcard here, and the rest of the pattern is read as a
                // Java regular expression. So _ matches only itself, characters such as . or ( act
                // as regex syntax, and an unbalanced ( throws PatternSyntaxException. In the SQL
                // LIKE that the platform's filters are run as, _ matches any one character and
                // other characters match as written.
                return actual != null && String.valueOf(actual).matches(String.valueOf(value).replace("%", ".*"));
            default:
                throw new IllegalArgumentException("operator " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        if (value instanceof Object[]) {
            return Arrays.asList((Object[]) value);
        }
        if (value instanceof long[]) {
            return Arrays.stream((long[]) value).boxed().toList();
        }
        return value == null ? List.of() : List.of(value);
    }

    static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject) {
            a = ((DynamicObject) a).getPkValue();
        }
        if (b instanceof DynamicObject) {
            b = ((DynamicObject) b).getPkValue();
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb) == 0;
        }
        if (a instanceof Boolean || b instanceof Boolean) {
            return truth(a) == truth(b);
        }
        if (a == null || b == null) {
            return (a == null || "".equals(a)) && (b == null || "".equals(b));
        }
        return Objects.equals(String.valueOf(a), String.valueOf(b));
    }

    private static boolean truth(Object v) {
        return v instanceof Boolean ? (Boolean) v : "1".equals(String.valueOf(v)) || "true".equals(String.valueOf(v));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int order(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        BigDecimal na = number(a);
        BigDecimal nb = number(b);
        if (na != null && nb != null) {
            return na.compareTo(nb);
        }
        if (a instanceof Date && b instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        return ((Comparable) String.valueOf(a)).compareTo(String.valueOf(b));
    }

    private static BigDecimal number(Object v) {
        if (v instanceof Number) {
            return new BigDecimal(String.valueOf(v));
        }
        if (v instanceof String && ((String) v).matches("-?\\d+(\\.\\d+)?")) {
            return new BigDecimal((String) v);
        }
        return null;
    }

    @Override
    public String toString() {
        return property + " " + cp + " " + value;
    }
}

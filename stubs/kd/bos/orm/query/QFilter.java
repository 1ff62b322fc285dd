/*
 * Host platform stand-in: a filter on one property (cp =, !=, >, >=, in, not in), to which and/or
 * append further filters, evaluated left to right. A property written as a number is that
 * constant, so new QFilter("1", "=", 1) matches every row.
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

public class QFilter {
    private final String property;
    private final String cp;
    private final Object value;
    private final List<Object[]> nests = new ArrayList<>();

    public QFilter(String property, String cp, Object value) {
        this.property = property;
        this.cp = cp.trim().toLowerCase();
        this.value = value;
    }

    public QFilter and(QFilter filter) {
        nests.add(new Object[] {true, filter});
        return this;
    }

    public QFilter or(QFilter filter) {
        nests.add(new Object[] {false, filter});
        return this;
    }

    public boolean matches(DynamicObject row) {
        boolean result = matchesSelf(row);
        for (Object[] nest : nests) {
            boolean next = ((QFilter) nest[1]).matches(row);
            result = (Boolean) nest[0] ? result && next : result || next;
        }
        return result;
    }

    private boolean matchesSelf(DynamicObject row) {
        Object left = normalize(property.matches("\\d+") ? property : row.get(property));
        switch (cp) {
            case "=":
                return equal(left, normalize(value));
            case "!=":
                return !equal(left, normalize(value));
            case ">":
                return left != null && value != null && compare(left, normalize(value)) > 0;
            case ">=":
                return left != null && value != null && compare(left, normalize(value)) >= 0;
            case "in":
                return values().stream().anyMatch(item -> equal(left, normalize(item)));
            case "not in":
                return values().stream().noneMatch(item -> equal(left, normalize(item)));
            default:
                // Only =, !=, >, >=, in and not in are handled here; any other operator throws,
                // whereas the platform's QFilter also accepts others such as like.
                throw new IllegalArgumentException("unsupported cp: " + cp);
        }
    }

    private Collection<?> values() {
        if (value instanceof Collection) {
            return (Collection<?>) value;
        }
        return value instanceof Object[] ? Arrays.asList((Object[]) value) : Arrays.asList(value);
    }

    public static Object normalize(Object value) {
        if (value instanceof DynamicObject) {
            value = ((DynamicObject) value).getPkValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? "1" : "0";
        }
        return value instanceof Date ? ((Date) value).getTime() : value;
    }

    private static boolean equal(Object left, Object right) {
        if (left == null || right == null) {
            return left == right;
        }
        return compare(left, right) == 0;
    }

    /** Compares normalized values: numbers by value, anything else by its text. */
    public static int compare(Object left, Object right) {
        if (left instanceof Number && right instanceof Number) {
            return new BigDecimal(left.toString()).compareTo(new BigDecimal(right.toString()));
        }
        return Objects.toString(left).compareTo(Objects.toString(right));
    }
}

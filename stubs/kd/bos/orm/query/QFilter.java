package kd.bos.orm.query;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in of the platform's query filter: field, compare ("=", "!=", "in") and value, joined
 * with others by "or". It becomes SQL with ? parameters; a char value compares as text.
 */
public class QFilter {

	private final String property;
	private final String cp;
	private final Object value;
	private final List<QFilter> ors = new ArrayList<>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value instanceof Character ? value.toString() : value;
	}

	public QFilter or(QFilter filter) {
		ors.add(filter);
		return this;
	}

	/**
	 * The SQL condition of this filter; its values are added to params.
	 */
	public String toSql(List<Object> params) {
		StringBuilder sql = new StringBuilder("(");
		if ("in".equals(cp)) {
			List<Object> values = values(value);
			sql.append(values.isEmpty() ? "1=0" : column(property) + " IN (" + String.join(",", Collections.nCopies(values.size(), "?")) + ")");
			params.addAll(values);
		} else if ("=".equals(cp) || "!=".equals(cp)) {
			sql.append(column(property)).append("=".equals(cp) ? " = ?" : " <> ?");
			params.add(value);
		} else {
			throw new IllegalArgumentException("unsupported compare in the stand-in: " + cp);
		}
		for (QFilter or : ors) {
			sql.append(" OR ").append(or.toSql(params));
		}
		return sql.append(')').toString();
	}

	public static String column(String name) {
		return '"' + name.trim().toUpperCase() + '"';
	}

	private static List<Object> values(Object value) {
		if (value instanceof Collection) {
			return new ArrayList<>((Collection<?>) value);
		}
		if (value != null && value.getClass().isArray()) {
			List<Object> values = new ArrayList<>();
			for (int i = 0; i < Array.getLength(value); i++) {
				values.add(Array.get(value, i));
			}
			return values;
		}
		return new ArrayList<>(Arrays.asList(value));
	}
}

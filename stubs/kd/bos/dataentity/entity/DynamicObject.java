package kd.bos.dataentity.entity;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in of the platform's DynamicObject: one row, its fields found ignoring case.
 */
public class DynamicObject {

	private final Map<String, Object> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

	public Object get(String name) {
		return values.get(name);
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public String getString(String name) {
		Object value = get(name);
		if (value instanceof ILocaleString) {
			return ((ILocaleString) value).getLocaleValue();
		}
		return value == null ? null : value.toString();
	}

	public long getLong(String name) {
		Object value = get(name);
		if (value instanceof Number) {
			return ((Number) value).longValue();
		}
		return value == null ? 0L : Long.parseLong(value.toString().trim());
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		return value != null && ("1".equals(value.toString()) || Boolean.parseBoolean(value.toString()));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public ILocaleString getLocaleString(String name) {
		Object value = get(name);
		return value == null ? new LocaleString() : (ILocaleString) value;
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}
}

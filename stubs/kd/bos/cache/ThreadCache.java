package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

/**
 * Stand-in of the platform's per-thread cache: a value is computed once per thread and key.
 */
public class ThreadCache {

	private static final ThreadLocal<Map<Object, Object>> VALUES = ThreadLocal.withInitial(HashMap::new);

	public static Object get(Object key, Supplier<?> supplier) {
		Map<Object, Object> values = VALUES.get();
		if (!values.containsKey(key)) {
			values.put(key, supplier.get());
		}
		return values.get(key);
	}
}

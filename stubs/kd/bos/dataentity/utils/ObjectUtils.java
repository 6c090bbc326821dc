package kd.bos.dataentity.utils;

import java.util.Collection;
import java.util.Map;

/**
 * Stand-in of the platform's ObjectUtils.
 */
public class ObjectUtils {

	/**
	 * Null, or an empty map, collection or text.
	 */
	public static boolean isEmpty(Object value) {
		if (value instanceof Map) {
			return ((Map<?, ?>) value).isEmpty();
		}
		if (value instanceof Collection) {
			return ((Collection<?>) value).isEmpty();
		}
		if (value instanceof CharSequence) {
			return ((CharSequence) value).length() == 0;
		}
		return value == null;
	}
}

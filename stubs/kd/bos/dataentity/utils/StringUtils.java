package kd.bos.dataentity.utils;

/**
 * Stand-in of the platform's StringUtils: the text checks that this library calls.
 */
public class StringUtils {

	public static boolean equals(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalsIgnoreCase(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean endsWith(String text, String suffix) {
		return text != null && suffix != null && text.endsWith(suffix);
	}

	public static boolean isEmpty(String text) {
		return text == null || text.isEmpty();
	}

	public static boolean isNotEmpty(String text) {
		return !isEmpty(text);
	}

	/**
	 * Null, or a text of blanks only. Any other object is not blank.
	 */
	public static boolean isBlank(Object value) {
		return value == null || value instanceof CharSequence && value.toString().trim().isEmpty();
	}

	public static boolean isNotBlank(Object value) {
		return !isBlank(value);
	}
}

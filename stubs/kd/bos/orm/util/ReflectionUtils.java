package kd.bos.orm.util;

import java.lang.reflect.Field;

/**
 * Stand-in of the platform's reflection helper.
 */
public class ReflectionUtils {

	public static void makeAccessible(Field field) {
		field.setAccessible(true);
	}
}

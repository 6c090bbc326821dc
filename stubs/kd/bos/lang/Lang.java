package kd.bos.lang;

/**
 * Stand-in of the platform's languages; a constant's name is its language key.
 */
public enum Lang {
	zh_CN, en_US, zh_TW;

	public static Lang from(String number) {
		return valueOf(number);
	}
}

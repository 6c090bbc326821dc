package kd.bos.dataentity.resource;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Stand-in of the platform's resource texts: every resource gives its default text.
 */
public class ResManager {

	public static String loadKDString(String text, String resourceId, String system) {
		return text;
	}

	public static LocaleString getLocaleString(String text, String resourceId, String system) {
		return new LocaleString(text);
	}
}

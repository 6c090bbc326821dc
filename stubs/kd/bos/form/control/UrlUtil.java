package kd.bos.form.control;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Stand-in of the platform's URL helper.
 */
public class UrlUtil {

	/**
	 * The decoded value of a query parameter of the URL, or null when it has none.
	 */
	public static String getParam(String url, String name) {
		int query = url.indexOf('?');
		for (String pair : url.substring(query + 1).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0 && pair.substring(0, eq).equals(name)) {
				try {
					return URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		return null;
	}
}

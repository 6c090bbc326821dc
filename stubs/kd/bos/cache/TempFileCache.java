package kd.bos.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.form.control.UrlUtil;

/**
 * Stand-in of the platform's temporary file cache: keeps the bytes in memory and gives back a URL
 * whose id parameter finds them again.
 */
public class TempFileCache {

	private final Map<String, byte[]> files = new ConcurrentHashMap<>();

	/**
	 * Ignores the timeout, so files stay in memory; the platform's cache lets them expire.
	 */
	public String saveAsUrl(String name, byte[] data, int timeoutSeconds) {
		String id = UUID.randomUUID().toString().replace("-", "");
		files.put(id, data);
		return "tempfile/download.do?configKey=redis.serversForCache&id=" + id + "&name=" + name;
	}

	public InputStream getInputStream(String url) {
		byte[] data = files.get(UrlUtil.getParam(url, "id"));
		return data == null ? null : new ByteArrayInputStream(data);
	}
}

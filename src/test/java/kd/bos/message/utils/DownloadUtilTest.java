/*
 * Checks DownloadUtil, which writes tuples into temporary text files and registers download
 * permissions in a distributed cache. File tests read content back through the temp-file cache by
 * the returned URL; permission tests read the JSON stored under the file id taken from the URL.
 */
package kd.bos.message.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.dataentity.Tuple;
import kd.bos.form.control.UrlUtil;
import kd.bos.message.MessageTestSupport;

class DownloadUtilTest extends MessageTestSupport {

	/**
	 * Written on both sides of each tuple's first element, as a header line.
	 */
	private static final String BAR = "========================================";

	/**
	 * Opens the stored file by the URL flushTempTxtFile returned and decodes it as UTF-8.
	 */
	private static String read(String url) throws Exception {
		try (InputStream in = CacheFactory.getCommonCacheFactory().getTempFileCache().getInputStream(url)) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static Object cached(String region, String key) {
		return CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(region, new DistributeCacheHAPolicy()).get(key);
	}

	@Test
	void flushTempTxtFileWritesEachTupleInBrackets() throws Exception {
		String url = new DownloadUtil().flushTempTxtFile("msg", Arrays.asList(new Tuple<>("t1", "消息1"), new Tuple<>("t2", "b2")));
		// The name parameter is the prefix, then eight and six digits. Each tuple is written as
		// separator, key, separator, CRLF, "{", CRLF, value, "}", CRLF.
		assertTrue(UrlUtil.getParam(url, "name").matches("msg_\\d{8}_\\d{6}\\.txt"));
		assertEquals(BAR + "t1" + BAR + "\r\n{\r\n消息1}\r\n" + BAR + "t2" + BAR + "\r\n{\r\nb2}\r\n", read(url));
		// A null list gives null and no file.
		assertNull(new DownloadUtil().flushTempTxtFile("msg", null));
	}

	@Test
	void bufferedWritesAreUploadedByFlush() throws Exception {
		DownloadUtil util = new DownloadUtil();
		// Both methods append to one buffer held by the instance, and flushTempTxtFile with a
		// prefix uploads it.
		util.flushTempTxtFileWithBrackets(Collections.singletonList(new Tuple<>("a", "x")));
		util.flushTempTxtFileWithoutBrackets(Arrays.asList(new Tuple<>("b", "y\r\n"), new Tuple<>("c", "z")));
		String url = util.flushTempTxtFile("log");
		assertTrue(UrlUtil.getParam(url, "name").startsWith("log_"));
		// Without brackets the value follows the header CRLF with no braces and no added line end,
		// so "y\r\n" supplies its own and the file ends at "z".
		assertEquals(BAR + "a" + BAR + "\r\n{\r\nx}\r\n" + BAR + "b" + BAR + "\r\ny\r\n" + BAR + "c" + BAR + "\r\nz", read(url));
	}

	@Test
	void permissionsAreRegisteredUnderTheFileId() {
		DownloadUtil util = new DownloadUtil();
		// Each entry goes into the cache region named by the entity number, keyed by the id
		// parameter of the URL: download and view entries under "TempFileCheckId:", the all-user
		// entry under "PrintCheckId:" with the user id.
		util.addDownloadPermission("f_dl", "tempfile/download.do?id=d1&name=a.txt", "msg");
		util.addViewDownloadPermission("f_dl", "tempfile/download.do?id=v1", "wf");
		util.addDownloadPermissionForAllUserApp("f_dl", "tempfile/download.do?id=p1", "1001");
		JSONObject down = JSONObject.parseObject((String) cached("f_dl", "TempFileCheckId:d1"));
		assertEquals("f_dl", down.get("entityNum"));
		assertEquals("msg", down.get("appId"));
		assertEquals("1MG7WDI5FLX1", down.get("permissionItemId"));
		JSONObject view = JSONObject.parseObject((String) cached("f_dl", "TempFileCheckId:v1"));
		assertEquals("wf", view.get("appId"));
		assertEquals("47150e89000000ac", view.get("permissionItemId"));
		assertEquals("1001", JSONObject.parseObject((String) cached("f_dl", "PrintCheckId:p1")).get("userId"));
	}

	@Test
	void emptyArgumentsSkipAllUserPermission() {
		DownloadUtil util = new DownloadUtil();
		// An empty user, URL or entity number each skip the write; an empty URL does not leave an
		// entry under a "null" id.
		util.addDownloadPermissionForAllUserApp("f_empty", "x?id=e1", "");
		util.addDownloadPermissionForAllUserApp("f_empty", "", "1001");
		util.addDownloadPermissionForAllUserApp("", "x?id=e2", "1001");
		assertNull(cached("f_empty", "PrintCheckId:e1"));
		assertNull(cached("f_empty", "PrintCheckId:null"));
		assertNull(cached("", "PrintCheckId:e2"));
	}
}

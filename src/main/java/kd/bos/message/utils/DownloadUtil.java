/*
 * Collects text in one in-memory buffer per instance and uploads it to the temporary file cache as
 * a timestamped .txt file, returning its download URL. It also registers distributed-cache entries
 * tied to such a temporary file. Bytes accumulate across every write call on the same instance,
 * and nothing here clears them. So writing with the bracket methods and then calling
 * flushTempTxtFile(fileType) uploads everything written so far. Each record is a title banner
 * followed by its body, optionally wrapped in brace lines.
 */
package kd.bos.message.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeCacheHAPolicy;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.dataentity.Tuple;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.form.control.UrlUtil;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class DownloadUtil {

	/**
	 * Holds every byte written through this instance; each flush uploads the whole content.
	 */
	private ByteArrayOutputStream byteOutputStream =  new ByteArrayOutputStream();
    private static final Log logger = LogFactory.getLog(DownloadUtil.class);

	/**
	 * Writes each tuple as title banner, "{", body, "}" and then uploads the buffer. Any failure
	 * while writing or uploading is logged, and null is returned instead of a URL.
	 */
	public String flushTempTxtFile(String fileType, List<Tuple<String, String>> downloadData) {
		String filename = getFileName(fileType);
		try {
			for (Tuple<String, String> msg : downloadData) {
				writeTitle(msg.item1);
				writeStart();
				writeLine(msg.item2);
				writeEnd();
			}
	
			String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(
				filename,
				byteOutputStream.toByteArray(),
				5000);

			return url;
		} catch (Exception e) {
            logger.error(e);
            return null;
		}
	}

	/**
	 * Uploads the buffer as earlier write calls left it, adding nothing. Unlike the overload
	 * above, exceptions reach the caller.
	 */
	public String flushTempTxtFile(String fileType) {
		String filename = getFileName(fileType);
		String url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(
			filename,
			byteOutputStream.toByteArray(),
			5000);
		return url;
	}

	/**
	 * Appends a title and body per tuple, without braces. Failures are only logged, so a partly
	 * written buffer may remain.
	 */
	public void flushTempTxtFileWithoutBrackets(List<Tuple<String, String>> downloadData) {
		try {
			for (Tuple<String, String> msg : downloadData) {
				writeTitle(msg.item1);
				writeLine(msg.item2);
			}
		} catch (Exception e) {
            logger.error(e);
        }
	}

	/**
	 * Same layout as the writing part of flushTempTxtFile with data, but without the upload.
	 */
	public void flushTempTxtFileWithBrackets(List<Tuple<String, String>> downloadData) {
		try {
			for (Tuple<String, String> msg : downloadData) {
				writeTitle(msg.item1);
				writeStart();
				writeLine(msg.item2);
				writeEnd();
			}
		} catch (Exception e) {
            logger.error(e);
        }
	}

	/**
	 *  添加临时文件下载穿透权限
	 * @param formId 表单标识
	 * @param urls 文件链接秘钥
	 * @param appId 应用id
	 */
	public void addDownloadPermission(String formId, String urls, String appId) {
		addDownloadPermission(formId, urls, appId, "1MG7WDI5FLX1");
	}

	/**
	 * 添加查看临时文件下载穿透权限
	 * @param formId
	 * @param urls
	 * @param appId
	 */
	public void addViewDownloadPermission(String formId, String urls, String appId) {
		addDownloadPermission(formId, urls, appId, "47150e89000000ac");
	}

	/**
	 *  添加临时文件下载穿透权限
	 * @param formId 表单标识
	 * @param urls 文件链接秘钥
	 * @param appId 应用id
	 */
	public void addDownloadPermission(String formId, String urls, String appId, String permissionItemId) {
		// Takes the temp file id from the URL's "id" parameter. The entry is stored under
		// "TempFileCheckId:<id>" in a distributed cache region named by formId, holding JSON with
		// the entity, app and permission item, and passes an expiry argument of 600.
		String tempFileId = UrlUtil.getParam(urls, "id");
		Map<String, Object> refEntityMap = new HashMap<String, Object>(3);
		refEntityMap.put("entityNum", formId);
		refEntityMap.put("appId", appId);
		refEntityMap.put("permissionItemId", permissionItemId);
		DistributeSessionlessCache  redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(formId, 
							new DistributeCacheHAPolicy(true, true));
		redisCache.put("TempFileCheckId:" + tempFileId, SerializationUtils.toJsonString(refEntityMap), 600);
	}

	/**
	 * 添加所有用户下载的免权限下载秘钥
	 * @param formId 单据标识
	 * @param url 下载url
	 * @param userId 下载用户id
	 */
	public void addDownloadPermissionForAllUserApp(String formId, String url, String userId) {
		// Returns without registering anything when any argument is empty.
		if (MessageUtils.isEmpty(formId) || MessageUtils.isEmpty(url) || MessageUtils.isEmpty(userId)) {
			return;
		}
		String tempFileId = UrlUtil.getParam(url, "id");
		Map<String, Object> refEntityMap = new HashMap<String, Object>(1);
		refEntityMap.put("userId", userId);
		DistributeSessionlessCache redisCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache(
				formId, new DistributeCacheHAPolicy(true, true));
		// Uses a separate key prefix, "PrintCheckId:", and JSON holding only the user id.
		redisCache.put(String.format("PrintCheckId:%s", tempFileId), SerializationUtils.toJsonString(refEntityMap),
				600);
	}

	private String getFileName(String fileType) {
		// The name pattern is "<fileType>_yyyyMMdd_HHmmss.txt" in the server's default time zone,
		// so two flushes within the same second get the same name.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String timeFormat = sdf.format(new Date());
		String filename = String.format("%s_%s.txt", fileType, timeFormat);
		return filename;
	}

	private void writeTitle(String title) throws IOException {
		// The banner has 40 '=' on each side of the title and ends in CRLF; all text is encoded as
		// UTF-8.
		this.byteOutputStream.write((
			"========================================" + title + "========================================\r\n")
				.getBytes("UTF-8"));
	}

	/**
	 * Adds no line terminator, so a following "}" lands on the same line unless the body ends with
	 * one.
	 */
	private void writeLine(String str) throws IOException {
		this.byteOutputStream.write(str.getBytes("UTF-8"));
	}

	private void writeStart() throws IOException {
		this.byteOutputStream.write("{\r\n".getBytes("UTF-8"));
	}

	private void writeEnd() throws IOException {
		this.byteOutputStream.write("}\r\n".getBytes("UTF-8"));
	}
}

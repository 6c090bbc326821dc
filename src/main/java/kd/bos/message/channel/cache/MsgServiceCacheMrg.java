/*
 * Builds account-scoped cache type names and reads and writes string entries through
 * MsgServiceCacheHelper. A marker value separates "looked up, nothing found" from "never looked
 * up".
 */
package kd.bos.message.channel.cache;

import kd.bos.context.RequestContext;

/**
 * 服务设置与消息通道的缓存管理：按账套区分的类型缓存
 */
public class MsgServiceCacheMrg {

	/**
	 * “已加载、无记录”标记
	 */
	private static final String DATA_LOADED = "DATA_LOADED";

	private static final String TYPE_SERVICECFG = "msg_srvcfg";

	public static String getType4ServiceCfg() {
		return RequestContext.get().getAccountId() + "_" + TYPE_SERVICECFG;
	}

	public static String getCache(String type, String key) {
		return MsgServiceCacheHelper.getCache(type, key);
	}

	public static void putCache(String type, String key, String value) {
		MsgServiceCacheHelper.putCache(type, key, value, 0);
	}

	/**
	 * 是否已加载过（缓存中有值）
	 */
	public static boolean isLoaded(String value) {
		// Callers check this first: null means not loaded yet. After that, isData returns false
		// only for the DATA_LOADED marker, which means the lookup found no record.
		return value != null;
	}

	/**
	 * 是否明细数据（不是“无记录”标记）
	 */
	public static boolean isData(String value) {
		return !DATA_LOADED.equals(value);
	}
}

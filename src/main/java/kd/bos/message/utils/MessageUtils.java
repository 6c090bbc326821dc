/*
 * Provides emptiness checks over strings, collections, maps and arrays, a splitter that drops
 * empty pieces and a stack-trace-to-string helper. It also looks up one message type's id, number,
 * name and channels with caching. getMessageTypeInfo reads the type cache first and queries
 * msg_type through the ORM only on a miss, then stores the result as JSON for later calls.
 */
package kd.bos.message.utils;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.message.channel.cache.MsgServiceCacheHelper;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;

/**
 * 消息通用工具类
 */
public class MessageUtils {

	/**
	 * The query's field list and the keys of the returned map both come from this array, so a
	 * column added here appears in both.
	 */
	private static final String[] MESSAGETYPEFIELDS = {"id", "number", "name", "channels"};

	/**
	 * null、空字符串、空集合、空map、空数组
	 */
	public static boolean isEmpty(Object obj) {
		if (obj == null) {
			return true;
		}
		if (obj instanceof CharSequence) {
			return ((CharSequence) obj).length() == 0;
		}
		if (obj instanceof Collection) {
			return ((Collection<?>) obj).isEmpty();
		}
		if (obj instanceof Map) {
			return ((Map<?, ?>) obj).isEmpty();
		}
		// Any other object, such as a number or a Boolean, counts as non-empty; among other
		// objects only a zero-length array counts as empty.
		return obj.getClass().isArray() && Array.getLength(obj) == 0;
	}

	public static boolean isNotEmpty(Object obj) {
		return !isEmpty(obj);
	}

	public static boolean isNotEmptyForCollection(Collection<?> collection) {
		return collection != null && !collection.isEmpty();
	}

	public static boolean isEmptyForMap(Map<?, ?> map) {
		return map == null || map.isEmpty();
	}

	/**
	 * 按分隔符拆分，只保留非空部分
	 */
	public static List<String> split(String str, String separator) {
		List<String> parts = new ArrayList<>();
		if (isEmpty(str)) {
			return parts;
		}
		// String.split treats the separator as a regular expression, so "." or "|" must be
		// escaped. Splitting ",a,,b," by "," gives [a, b].
		for (String part : str.split(separator)) {
			if (isNotEmpty(part)) {
				parts.add(part);
			}
		}
		return parts;
	}

	public static String getExceptionStacktrace(Throwable e) {
		StringWriter writer = new StringWriter();
		e.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	/**
	 * 获取消息类型信息：先取缓存，缓存没有再查msg_type并写入缓存；没有该类型时返回空map
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> getMessageTypeInfo(String type) {
		String typeData = MsgServiceCacheHelper.getMessageTypeCache(type);
		// An empty cached string is treated like a miss and triggers a query.
		if (isNotEmpty(typeData)) {
			return SerializationUtils.fromJsonString(typeData, Map.class);
		}
		Map<String, Object> typeInfo = new HashMap<>(MESSAGETYPEFIELDS.length);
		ORM orm = ORM.create();
		// Every language of name is loaded, not just the current one, so the cached copy serves
		// users of any language.
		orm.hint().setLoadMultiLang(true);
		DynamicObjectCollection types = orm.query("msg_type", String.join(",", MESSAGETYPEFIELDS),
				new QFilter[] {new QFilter("number", "=", type)});
		// Only the first matching row is used. When no row matches nothing is cached, so an
		// unknown type queries the database on every call and returns an empty map.
		if (isNotEmptyForCollection(types)) {
			DynamicObject typeObj = types.get(0);
			for (String field : MESSAGETYPEFIELDS) {
				typeInfo.put(field, typeObj.get(field));
			}
			MsgServiceCacheHelper.putMessageTypeCache(type, SerializationUtils.toJsonString(typeInfo));
		}
		return typeInfo;
	}
}

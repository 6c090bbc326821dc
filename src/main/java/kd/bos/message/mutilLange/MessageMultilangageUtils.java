/*
 * Copies every language entry of an ORM multi-language value into a new LocaleString. A null input
 * gives an empty LocaleString, never null.
 */
package kd.bos.message.mutilLange;

import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.entity.LocaleString;

/**
 * 消息多语言工具类
 */
public class MessageMultilangageUtils {

	/**
	 * ORM查询出的多语言文本转为LocaleString，保留所有语种
	 */
	public static LocaleString swithLocaleStringFromOrm(ILocaleString localeString) {
		LocaleString result = new LocaleString();
		if (localeString != null) {
			result.putAll(localeString);
		}
		return result;
	}
}

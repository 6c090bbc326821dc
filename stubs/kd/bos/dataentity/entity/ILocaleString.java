package kd.bos.dataentity.entity;

import java.util.Map;

/**
 * Stand-in of the platform's multi-language text: language key (such as zh_CN) to text.
 */
public interface ILocaleString extends Map<String, String> {

	/**
	 * The text in the current language; the stand-in's current language is zh_CN.
	 */
	String getLocaleValue();

	String getLocaleValue_zh_CN();
}

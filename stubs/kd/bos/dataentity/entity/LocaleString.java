package kd.bos.dataentity.entity;

import java.util.HashMap;

/**
 * Stand-in of the platform's LocaleString: a map of language key to text.
 */
public class LocaleString extends HashMap<String, String> implements ILocaleString {

	private static final long serialVersionUID = 1L;

	public LocaleString() {
	}

	public LocaleString(String zhCN) {
		put("zh_CN", zhCN);
	}

	@Override
	public String getLocaleValue() {
		return getLocaleValue_zh_CN();
	}

	@Override
	public String getLocaleValue_zh_CN() {
		return get("zh_CN");
	}
}

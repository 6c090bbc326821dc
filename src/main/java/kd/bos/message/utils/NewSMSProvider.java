/*
 * Lists the supported SMS providers, each pairing a localized display name with a code, and offers
 * lookups by code. Aliyun is the only declared constant, so isAliyun, getName and toMap all work
 * over that single entry.
 */
package kd.bos.message.utils;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.message.mutilLange.MultiLangEnumBridge;

/**
 * 短信提供商获取类
 */
public enum NewSMSProvider {

	/**阿里云短信*/
	ALIYUN(new MultiLangEnumBridge("阿里云短信", "NewSMSProvider_0", "bos-message-common"), "aliyun");

	private MultiLangEnumBridge name;
	private String number;

	NewSMSProvider(MultiLangEnumBridge name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getName() {
		// The name is loaded through the multi-language bridge on each call, so it follows the
		// current language.
		return this.name.loadKDString();
	}

	public String getNumber() {
		return this.number;
	}
	
	/**
	 * 判断短信提供商是否阿里云
	 * @param smsProvider
	 * @return
	 */
	public static boolean isAliyun(String smsProvider) {
		return StringUtils.equals(ALIYUN.getNumber(), smsProvider);
	}

	/**
	 * 根据编码获取短信服务商名称
	 *
	 * @param number
	 * @return
	 */
	public static String getName(String number) {
		// Stays an empty string, not null, when no provider has the given code.
		String providerName = "";
		NewSMSProvider[] smsProviders = NewSMSProvider.values();
		for (NewSMSProvider provider : smsProviders) {
			if (StringUtils.equals(number, provider.getNumber())) {
				providerName = provider.getName();
				break;
			}
		}
		return providerName;
	}

	/**
	 * 转map (代码、名称)
	 * 
	 * @return
	 */
	public static Map<String, String> toMap() {
		NewSMSProvider[] values = NewSMSProvider.values();
		// Keyed by provider code, with localized names as values, and sized to the number of
		// providers.
		Map<String, String> smsProviders = new HashMap<>(values.length);
		for (NewSMSProvider val : values) {
			smsProviders.put(val.getNumber(), val.getName());
		}
		return smsProviders;
	}

}

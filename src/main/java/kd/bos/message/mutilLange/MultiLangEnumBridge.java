/*
 * Keeps the default text, resource id and system type of a translatable label. Every loadKDString
 * call asks ResManager for the text in the current language, and nothing is cached here.
 */
package kd.bos.message.mutilLange;

import kd.bos.dataentity.resource.ResManager;

/**
 * 枚举多语言桥接：保存资源信息，取值时按当前语言加载
 */
public class MultiLangEnumBridge {

	private String description;
	private String resourceID;
	private String systemType;

	public MultiLangEnumBridge(String description, String resourceID, String systemType) {
		this.description = description;
		this.resourceID = resourceID;
		this.systemType = systemType;
	}

	public String loadKDString() {
		return ResManager.loadKDString(description, resourceID, systemType);
	}
}

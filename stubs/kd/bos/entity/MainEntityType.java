package kd.bos.entity;

import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;

/**
 * Stand-in of the platform's entity metadata: the app the entity belongs to and its properties.
 */
public class MainEntityType {

	private final String appId;
	private final DataEntityPropertyCollection properties;

	public MainEntityType(String appId, DataEntityPropertyCollection properties) {
		this.appId = appId;
		this.properties = properties;
	}

	public String getAppId() {
		return appId;
	}

	public DataEntityPropertyCollection getProperties() {
		return properties;
	}
}

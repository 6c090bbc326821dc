package kd.bos.entity.param;

/**
 * Stand-in of the platform's app parameter address: app, org and view type.
 */
public class AppParam {

	private String appId;
	private Long orgId;
	private String viewType;

	public String getAppId() {
		return appId;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public Long getOrgId() {
		return orgId;
	}

	public void setOrgId(Long orgId) {
		this.orgId = orgId;
	}

	public String getViewType() {
		return viewType;
	}

	public void setViewType(String viewType) {
		this.viewType = viewType;
	}
}

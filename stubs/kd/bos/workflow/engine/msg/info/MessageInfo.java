package kd.bos.workflow.engine.msg.info;

/**
 * Stand-in of the workflow's message being sent: a plain data class.
 */
public class MessageInfo {

	private Long id;
	private Long senderId;
	private String type;
	private String notifyType;
	private String entityNumber;
	private String tplScene;
	private Long bizDataId;
	private Long channelMsgId;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSenderId() {
		return senderId;
	}

	public void setSenderId(Long senderId) {
		this.senderId = senderId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public String getEntityNumber() {
		return entityNumber;
	}

	public void setEntityNumber(String entityNumber) {
		this.entityNumber = entityNumber;
	}

	public String getTplScene() {
		return tplScene;
	}

	public void setTplScene(String tplScene) {
		this.tplScene = tplScene;
	}

	public Long getBizDataId() {
		return bizDataId;
	}

	public void setBizDataId(Long bizDataId) {
		this.bizDataId = bizDataId;
	}

	public Long getChannelMsgId() {
		return channelMsgId;
	}

	public void setChannelMsgId(Long channelMsgId) {
		this.channelMsgId = channelMsgId;
	}
}

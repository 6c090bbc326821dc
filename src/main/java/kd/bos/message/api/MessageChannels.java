/*
 * Lists two message channels, each with the number string that identifies it.
 */
package kd.bos.message.api;

/**
 * 消息渠道
 */
public enum MessageChannels {
	/** 消息中心 */
	MC("mcenter"),
	/** 邮件 */
	EMAIL("email");

	private String number;

	MessageChannels(String number) {
		this.number = number;
	}

	public String getNumber() {
		return number;
	}
}

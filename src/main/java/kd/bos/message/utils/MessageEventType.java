/*
 * Lists the event kinds a business plugin can listen to. Each pairs a localized display name with
 * the number that listener JSON stores in its event field. MessageEventListenerUtils matches
 * listeners by this number and picks the argument shape by constant.
 */
package kd.bos.message.utils;

import kd.bos.message.mutilLange.MultiLangEnumBridge;

/**
 * @desc 消息事件类型
 *
 */
public enum MessageEventType {

	// 消息推送成功-订阅结果-兼容老版本
	@Deprecated
	SUBSCRIBESUCCESSRESULT(new MultiLangEnumBridge("消息推送成功结果订阅",
			"MessageEventType_0", "bos-message-common"), "successOfSendMsg"),

	// 消息推送失败-订阅结果-兼容老版本
	@Deprecated
	SUBSCRIBEFAILRESULT(new MultiLangEnumBridge("消息推送失败结果订阅",
			"MessageEventType_1", "bos-message-common"), "failOfSendMsg"),

	// 订阅渠道推送成功消息结果
	SUBSCRIBESUCCESSMSG(new MultiLangEnumBridge("订阅渠道推送成功消息结果",
			"MessageEventType_5", "bos-message-common"), "subscribeSuccessMsg"),

	/**
	 * This is the new-style failure event, and subscribeMsgResult also fires the deprecated
	 * SUBSCRIBEFAILRESULT listener for it.
	 */
	SUBSCRIBEFAILMSG(new MultiLangEnumBridge("订阅渠道推送失败消息结果",
			"MessageEventType_6", "bos-message-common"), "subscribeFailMsg"),

	INTERVENEMSGSSEND(new MultiLangEnumBridge("业务干预消息推送",
			"MessageEventType_2", "bos-message-common"), "bizInterveneSendMsg"),
	
	CALCULATEMESSAGECONTENT(new MultiLangEnumBridge("业务插件计算消息内容",
			"MessageEventType_3", "bos-message-common"), "calculateMessageContent"),
	
	UPDATENOCODEFLOWUSERAVATARBADGE(new MultiLangEnumBridge("更新无代码的头像角标",
			"MessageEventType_4", "bos-message-common"), "updateNoCodeFlowUserAvatarBadge"),

	MESSAGEQUANTITYSUMMARY(new MultiLangEnumBridge("消息中心菜单统计",
			"MessageEventType_7", "bos-message-common"), "messageQuantitySummary");


	private MultiLangEnumBridge name;

	/**
	 * Matched against the event field of configured listeners. Each number must stay unique so
	 * that getName(String) and listener lookup resolve to one constant.
	 */
	private String number;


	private MessageEventType(MultiLangEnumBridge name, String number) {
		this.name = name;
		this.number = number;
	}

	public String getNumber() {
		return number;
	}

	/**
	 * Scans all constants in order, and null or an unknown number gives null.
	 */
	public static String getName(String number) {
		if (number == null)
			return null;
		for (MessageEventType messageEventType : MessageEventType.values()) {
			if (number.equals(messageEventType.getNumber())) {
				return messageEventType.getName();
			}
		}
		return null;
	}
	
	/**
	 * 获得多语言名称
	 * 
	 * @return
	 */
	public String getName() {
		return name.loadKDString();
	}

}

/*
 * Shared string constants for the message module: component names, a comma separator and a
 * menu-configuration identifier.
 */
package kd.bos.message.utils;

public final class MessageConstant {
	//消息中心前端插件
	public static final String MESSAGEFORMPLUGIN = "bos-message-formplugin";
	
	public static final String MSERVICEMESSAGE = "bos-mservice-message";
	
	public static final String MESSAGECOMMON="bos-message-common";
	
	public static final String COMMA = ",";

	public static final String MENUCONFIG = "msg_menuconfig";
}

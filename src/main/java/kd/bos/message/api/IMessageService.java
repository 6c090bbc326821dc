package kd.bos.message.api;

/**
 * 消息服务
 */
public interface IMessageService {

	/**
	 * 调用业务插件
	 * @param bizPlugin 插件类全名
	 * @param bizMethod 插件方法
	 * @param params 方法参数
	 * @return 插件方法的返回值
	 */
	Object invokeMsgBizPlugin(String bizPlugin, String bizMethod, Object[] params);
}

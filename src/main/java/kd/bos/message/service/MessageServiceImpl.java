/*
 * Loads the plugin class by its full name and creates a fresh instance with its no-argument
 * constructor on every call. It then invokes the first public method, inherited ones included,
 * whose name and parameter count match.
 */
package kd.bos.message.service;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.message.api.IMessageService;

/**
 * 消息服务实现，由平台以IMessageService注册
 */
public class MessageServiceImpl implements IMessageService {

	/**
	 * 创建插件类实例，调用参数个数一致的同名方法；参数为null时调用无参方法
	 */
	@Override
	public Object invokeMsgBizPlugin(String bizPlugin, String bizMethod, Object[] params) {
		// A null params array is treated as no arguments, so only zero-parameter methods can
		// match.
		Object[] args = params == null ? new Object[0] : params;
		try {
			Class<?> pluginClass = Class.forName(bizPlugin);
			Object plugin = pluginClass.getDeclaredConstructor().newInstance();
			for (Method method : pluginClass.getMethods()) {
				if (method.getName().equals(bizMethod) && method.getParameterCount() == args.length) {
					return method.invoke(plugin, args);
				}
			}
		} catch (InvocationTargetException e) {
			// An unchecked exception thrown by the plugin method surfaces unwrapped; a checked one
			// is wrapped once in IllegalStateException.
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
					: new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(String.format("invoke [%s] of [%s] fail", bizMethod, bizPlugin), e);
		}
		// This is reached only when no method matched by name and count. Parameter types are never
		// compared, so an argument of the wrong type fails inside invoke instead.
		throw new IllegalArgumentException(String.format("[%s] has no method [%s]", bizPlugin, bizMethod));
	}
}

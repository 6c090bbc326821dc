package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in of the platform's service dispatch: calls the named method on the service that the host
 * registered under the service name. The app id only routes in the platform and is not used here.
 */
public class DispatchServiceHelper {

	private static final Map<String, Object> SERVICES = new ConcurrentHashMap<>();

	/**
	 * The host's part: makes a service reachable under its name.
	 */
	public static void register(String serviceName, Object service) {
		SERVICES.put(serviceName, service);
	}

	public static Object invokeBOSService(String appId, String serviceName, String methodName, Object... paras) {
		Object service = SERVICES.get(serviceName);
		if (service == null) {
			throw new IllegalStateException(String.format("service [%s] is not registered", serviceName));
		}
		for (Method method : service.getClass().getMethods()) {
			if (method.getName().equals(methodName) && method.getParameterCount() == paras.length) {
				try {
					return method.invoke(service, paras);
				} catch (InvocationTargetException e) {
					throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
							: new IllegalStateException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
		throw new IllegalArgumentException(String.format("service [%s] has no method [%s]", serviceName, methodName));
	}
}

package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Stand-in of the platform's log factory: each Log writes to the java.util.logging logger of
 * the class. Format arguments fill %s in turn.
 */
public class LogFactory {

	public static Log getLog(Class<?> type) {
		Logger logger = Logger.getLogger(type.getName());
		return new Log() {
			@Override
			public void debug(String message) {
				logger.fine(message);
			}

			@Override
			public void warn(String message) {
				logger.warning(message);
			}

			@Override
			public void warn(String message, Throwable e) {
				logger.log(Level.WARNING, message, e);
			}

			@Override
			public void warn(String format, Object... args) {
				logger.warning(String.format(format, args));
			}

			@Override
			public void error(String message) {
				logger.severe(message);
			}

			@Override
			public void error(Throwable e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		};
	}
}

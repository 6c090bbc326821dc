package kd.bos.logging;

/**
 * Stand-in of the platform's log, over java.util.logging.
 */
public interface Log {

	void debug(String message);

	void warn(String message);

	void warn(String message, Throwable e);

	void warn(String format, Object... args);

	void error(String message);

	void error(Throwable e);
}

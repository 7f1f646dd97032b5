package zero.core.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Logging helpers shared by the extensions.
 */
public final class LogHelper {

	private LogHelper() {
	}

	/**
	 * Logs a message with the throwable that caused it, naming the class and method it comes
	 * from.
	 */
	public static void log(Logger logger, Level level, String className,
			String methodName, String message, Throwable thrown) {
		logger.logp(level, className, methodName, message, thrown);
	}
}

package zero.acf;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Creates the active content processor for a content type from a rule file.
 */
public final class ACFFactory {

	private static final String CLASS_NAME = ACFFactory.class
			.getCanonicalName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	private ACFFactory() {
	}

	/**
	 * Returns a processor for text/html content that applies the rules in the properties file
	 * named.
	 */
	public static ACFProcessor getActiveContentProcessor(String contentType,
			String filterRuleFileName) throws ACFException {
		if (!"text/html".equalsIgnoreCase(contentType)) {
			throw new ACFException("unsupported content type [" + contentType
					+ "]", null);
		}
		Properties rules = new Properties();
		try (InputStream in = new FileInputStream(filterRuleFileName)) {
			rules.load(in);
		} catch (final IOException ioEx) {
			throw new ACFException("cannot read filter rule file ["
					+ filterRuleFileName + "]", ioEx);
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "getActiveContentProcessor",
					"rules [" + rules + "]");
		}
		return new ACFProcessor(rules);
	}
}

package zero.php;

import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;

import java.util.logging.Level;
import java.util.logging.Logger;

import zero.core.security.CSRFProtector;

/**
 * PHP extension exposing CSRFProtector. Both functions take one string argument: csrf_protected_uri
 * returns the URI with the token added, and csrf_protected_form_field the hidden form field that
 * carries the token.
 */
@XAPIExtension("CSRFExtension")
public class CSRFExtension extends ExtensionBaseImpl {

	private static final String CLASS_NAME = CSRFExtension.class
			.getCanonicalName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	@XAPIFunction("csrf_protected_uri")
	@XAPIArguments(MandatoryArguments = 1)
	public void csrf_protected_uri(final RuntimeContext ctxt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "csrf_protected_uri");
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "csrf_protected_uri",
					"argument count [" + ctxt.countArguments() + "]"); //$NON-NLS-1$
		}
		// Only argument 0 is read, and any further arguments are ignored.
		String protectedUri = ctxt.getStringArgument(0).getString();
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "csrf_protected_uri",
					"protectedUri [" + protectedUri + "]");
		}
		String result = CSRFProtector.getProtectedUri(protectedUri);
		ctxt.setReturnValue(result);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "csrf_protected_uri");
		}
	}

	@XAPIFunction("csrf_protected_form_field")
	@XAPIArguments(MandatoryArguments = 1)
	public void csrf_protected_form_field(final RuntimeContext ctxt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "csrf_protected_form_field");
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "csrf_protected_form_field",
					"argument count [" + ctxt.countArguments() + "]"); //$NON-NLS-1$
		}
		String protectedUri = ctxt.getStringArgument(0).getString();
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "csrf_protected_form_field",
					"protectedUri [" + protectedUri + "]");
		}
		// The token is the same for every URI, so the field does not depend on the argument.
		String result = CSRFProtector.getProtectedFormField();
		ctxt.setReturnValue(result);
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "csrf_protected_form_field");
		}
	}
}

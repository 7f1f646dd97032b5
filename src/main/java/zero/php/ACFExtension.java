package zero.php;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.xapi.ExtensionBaseImpl;
import com.ibm.phpj.xapi.RuntimeContext;
import com.ibm.phpj.xapi.annotations.XAPIArguments;
import com.ibm.phpj.xapi.annotations.XAPIExtension;
import com.ibm.phpj.xapi.annotations.XAPIFunction;
import com.ibm.phpj.xapi.types.XAPIValueType;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import zero.acf.ACFException;
import zero.acf.ACFFactory;
import zero.acf.ACFProcessor;
import zero.core.logging.LogHelper;

/**
 * PHP extension for active content filtering. acf_process and acf_validate take the content as a
 * string, and their _stream variants take a stream resource. All four look up a processor from the
 * same content type and rule file arguments.
 */
@XAPIExtension("ACFExtension")
public class ACFExtension extends ExtensionBaseImpl {

	private static final String CLASS_NAME = ACFExtension.class
			.getCanonicalName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	@XAPIFunction("acf_process")
	@XAPIArguments(MandatoryArguments = 1)
	public void acf_process_string(final RuntimeContext ctxt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "acf_process_string");
		}

		// The guard avoids building the message string when FINE logging is off.
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "acf_process_string",
					"argument count [" + ctxt.countArguments() + "]"); //$NON-NLS-1$
		}

		// Get the PHP string for the HTML, the PHP string for the Character
		// Encoding and the PHP string for the content filter rule file name,
		// then convert them all to Java strings...
		String source = ctxt.getStringArgument(0).getString();
		// Argument positions are fixed: 1 content type, 2 character encoding, 3 filter rule file
		// name. The stream functions read the same positions after the resource in argument 0.
		String contentType = ctxt.getStringArgument(1).getString();
		String encoding = ctxt.getStringArgument(2).getString();
		String filterRuleFileName = ctxt.getStringArgument(3).getString();

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "acf_process_string",
					"characterEncoding [" + encoding + "] contentType=[" //$NON-NLS-1$ //$NON-NLS-2$
							+ contentType + "] filterRuleFileName [" //$NON-NLS-1$
							+ filterRuleFileName + "]"); //$NON-NLS-1$
		}

		try {

			// The processor is looked up on every call from the content type and the filter rule
			// file name, so each call may use different rules.
			ACFProcessor processor = ACFFactory.getActiveContentProcessor(
					contentType, filterRuleFileName);
			String result = processor.process(source, encoding);
			ctxt.setReturnValue(result);

		} catch (final ACFException acfEx) {
			if (logger.isLoggable(Level.FINE)) {
				LogHelper.log(logger, Level.FINE, CLASS_NAME,
						"acf_process_string", "failed to process content",
						acfEx);
			}

		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "acf_process_string");
		}
	}

	@XAPIFunction("acf_process_stream")
	@XAPIArguments(MandatoryArguments = 1)
	public void acf_process_stream(final RuntimeContext ctxt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "acf_process_stream");
		}

		try {

			// Only a resource argument whose implementation is a Stream is handled. Any other
			// argument type or resource skips processing, so no return value is set and the
			// function returns without logging.
			XAPIValueType type = ctxt.getArgumentType(0);
			if (XAPIValueType.Resource.equals(type)) {
				Resource resource = ctxt.getResourceArgument(0).getResource();
				Object source = resource.getImplementation();

				if (source instanceof Stream) {

					// Get the PHP string for the Character Encoding and the PHP
					// string for the content filter rule file name, then
					// convert them all to Java strings...
					String contentType = ctxt.getStringArgument(1).getString();
					String encoding = ctxt.getStringArgument(2).getString();
					String filterRuleFileName = ctxt.getStringArgument(3)
							.getString();

					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CLASS_NAME,
								"acf_process_stream", "characterEncoding [" //$NON-NLS-1$
										+ encoding + "] contentType=[" //$NON-NLS-1$
										+ contentType + "] filterRuleFileName [" //$NON-NLS-1$
										+ filterRuleFileName + "]"); //$NON-NLS-1$
					}

					ACFProcessor processor = ACFFactory
							.getActiveContentProcessor(contentType,
									filterRuleFileName);
					// The processor reads the resource's stream through the adapter instead of a
					// copy of its content.
					String result = processor.process(new ACFInputStream(
							(Stream) source), encoding);
					ctxt.setReturnValue(result);
				}

			}

		} catch (final ACFException acfEx) {
			if (logger.isLoggable(Level.FINE)) {
				LogHelper.log(logger, Level.FINE, CLASS_NAME,
						"acf_process_stream", "failed to process content",
						acfEx);
			}

		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "acf_process_stream");
		}
	}

	@XAPIFunction("acf_validate")
	@XAPIArguments(MandatoryArguments = 1)
	public void acf_validate_string(final RuntimeContext ctxt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "acf_validate_string");
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "acf_validate_string",
					"argument count [" + ctxt.countArguments() + "]"); //$NON-NLS-1$
		}

		// Get the PHP string for the HTML, the PHP string for the Character
		// Encoding and the PHP string for the content filter rule file name,
		// then convert them all to Java strings...
		String source = ctxt.getStringArgument(0).getString();
		String contentType = ctxt.getStringArgument(1).getString();
		String encoding = ctxt.getStringArgument(2).getString();
		String filterRuleFileName = ctxt.getStringArgument(3).getString();

		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "acf_validate_string",
					"characterEncoding [" + encoding + "] contentType=[" //$NON-NLS-1$ //$NON-NLS-2$
							+ contentType + "] filterRuleFileName [" //$NON-NLS-1$
							+ filterRuleFileName + "]"); //$NON-NLS-1$
		}

		try {

			ACFProcessor processor = ACFFactory.getActiveContentProcessor(
					contentType, filterRuleFileName);
			// The validation result string is handed to PHP unchanged.
			String result = processor.validate(source, encoding);
			ctxt.setReturnValue(result);

		} catch (final ACFException acfEx) {
			if (logger.isLoggable(Level.FINE)) {
				LogHelper.log(logger, Level.FINE, CLASS_NAME,
						"acf_validate_string", "failed to validate content",
						acfEx);
			}

		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "acf_validate_string");
		}
	}

	@XAPIFunction("acf_validate_stream")
	@XAPIArguments(MandatoryArguments = 1)
	public void acf_validate_stream(final RuntimeContext ctxt) {

		if (logger.isLoggable(Level.FINER)) {
			logger.entering(CLASS_NAME, "acf_validate_stream");
		}

		try {

			// Same resource and Stream check as acf_process_stream. Other input leaves the return
			// value unset.
			XAPIValueType type = ctxt.getArgumentType(0);
			if (XAPIValueType.Resource.equals(type)) {
				Resource resource = ctxt.getResourceArgument(0).getResource();
				Object source = resource.getImplementation();

				if (source instanceof Stream) {

					// Get the PHP string for the Character Encoding and the PHP
					// string for the content filter rule file name, then
					// convert them all to Java strings...
					String contentType = ctxt.getStringArgument(1).getString();
					String encoding = ctxt.getStringArgument(2).getString();
					String filterRuleFileName = ctxt.getStringArgument(3)
							.getString();

					if (logger.isLoggable(Level.FINE)) {
						logger.logp(Level.FINE, CLASS_NAME,
								"acf_validate_stream", "characterEncoding [" //$NON-NLS-1$
										+ encoding + "] contentType=[" //$NON-NLS-1$
										+ contentType + "] filterRuleFileName [" //$NON-NLS-1$
										+ filterRuleFileName + "]"); //$NON-NLS-1$
					}

					ACFProcessor processor = ACFFactory
							.getActiveContentProcessor(contentType,
									filterRuleFileName);
					String result = processor.validate(new ACFInputStream(
							(Stream) source), encoding);
					ctxt.setReturnValue(result);
				}

			}

		} catch (final ACFException acfEx) {
			if (logger.isLoggable(Level.FINE)) {
				LogHelper.log(logger, Level.FINE, CLASS_NAME,
						"acf_validate_stream", "failed to validate content",
						acfEx);
			}

		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(CLASS_NAME, "acf_validate_stream");
		}
	}

	/**
	 * Adapts a PHP runtime Stream to java.io.InputStream so the processor can read a stream
	 * resource. Every read is passed to the wrapped stream, and nothing here closes it.
	 */
	private class ACFInputStream extends InputStream {

		private Stream stream;

		public ACFInputStream(Stream stream) {

			this.stream = stream;
		}

		@Override
		public int read(byte b[], int off, int len) throws IOException {
			return stream.read(b, off, len);
		}

		@Override
		public int read(byte b[]) throws IOException {
			return stream.read(b, 0, b.length);
		}

		@Override
		public int read() throws IOException {
			// A one-byte buffer sends the single-byte read through the wrapped stream's bulk read.
			// No byte read means the end of the stream, -1. Masking matters because byte 0xFF would
			// otherwise come back as -1 too; masked, it is 255.
			byte[] tempByte = new byte[1];
			if (stream.read(tempByte, 0, 1) < 1) {
				return -1;
			}
			// Mask to prevent sign-extension of the byte.
			return tempByte[0] & 0xFF;
		}
	}
}

package zero.acf;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.NodeFilter.FilterResult;

/**
 * Filters active content out of HTML by the rules of a rule file: the elements named are removed
 * with all that they hold, and so are the attributes named (a name ending in * matches by prefix)
 * and the attributes whose value starts with a URL scheme named. The rest of the markup stays as
 * it was given, and a fragment stays a fragment.
 */
public class ACFProcessor {

	private static final String CLASS_NAME = ACFProcessor.class
			.getCanonicalName();
	private static final Logger logger = Logger.getLogger(CLASS_NAME);

	/** Content that starts like a whole document rather than a fragment. */
	private static final Pattern DOCUMENT = Pattern.compile(
			"\\s*<(!doctype|html)", Pattern.CASE_INSENSITIVE);

	private final List<String> elements;
	private final List<String> attributes;
	private final List<String> schemes;

	ACFProcessor(Properties rules) {
		elements = rule(rules, "elements");
		attributes = rule(rules, "attributes");
		schemes = rule(rules, "schemes");
	}

	/** Returns the content with the active content removed. */
	public String process(String content, String encoding) throws ACFException {
		return filter(content, encoding, new ArrayList<String>());
	}

	public String process(InputStream content, String encoding)
			throws ACFException {
		return process(read(content, encoding), encoding);
	}

	/** Returns what process would remove, one finding a line, or "" when there is none. */
	public String validate(String content, String encoding) throws ACFException {
		List<String> findings = new ArrayList<String>();
		filter(content, encoding, findings);
		return String.join("\n", findings);
	}

	public String validate(InputStream content, String encoding)
			throws ACFException {
		return validate(read(content, encoding), encoding);
	}

	private String filter(String content, String encoding,
			List<String> findings) throws ACFException {
		boolean document = DOCUMENT.matcher(content).lookingAt();
		Document doc = document ? Jsoup.parse(content) : Jsoup
				.parseBodyFragment(content);
		doc.outputSettings().prettyPrint(false).charset(charset(encoding));
		doc.filter((node, depth) -> {
			if (!(node instanceof Element element)) {
				return FilterResult.CONTINUE;
			}
			if (elements.contains(element.normalName())) {
				findings.add("element <" + element.normalName() + ">");
				return FilterResult.REMOVE;
			}
			for (Attribute attribute : element.attributes().asList()) {
				if (isActive(attribute)) {
					findings.add("attribute " + attribute.html() + " in <"
							+ element.normalName() + ">");
					element.removeAttr(attribute.getKey());
				}
			}
			return FilterResult.CONTINUE;
		});
		if (logger.isLoggable(Level.FINE)) {
			logger.logp(Level.FINE, CLASS_NAME, "filter", "removed "
					+ findings);
		}
		return document ? doc.outerHtml() : doc.body().html();
	}

	private boolean isActive(Attribute attribute) {
		String name = attribute.getKey().toLowerCase(Locale.ROOT);
		for (String rule : attributes) {
			if (rule.endsWith("*") ? name.startsWith(rule.substring(0,
					rule.length() - 1)) : name.equals(rule)) {
				return true;
			}
		}
		String value = attribute.getValue().trim().toLowerCase(Locale.ROOT);
		for (String scheme : schemes) {
			if (value.startsWith(scheme)) {
				return true;
			}
		}
		return false;
	}

	private static String read(InputStream content, String encoding)
			throws ACFException {
		try {
			return new String(content.readAllBytes(), charset(encoding));
		} catch (final IOException ioEx) {
			throw new ACFException("failed to read content", ioEx);
		}
	}

	private static Charset charset(String encoding) throws ACFException {
		try {
			return Charset.forName(encoding);
		} catch (final IllegalArgumentException argEx) {
			throw new ACFException("unknown encoding [" + encoding + "]", argEx);
		}
	}

	/** Reads one comma-separated rule list, lower-cased; a missing rule is an empty list. */
	private static List<String> rule(Properties rules, String key) {
		List<String> values = new ArrayList<String>();
		for (String value : rules.getProperty(key, "").split(",")) {
			if (!value.isBlank()) {
				values.add(value.trim().toLowerCase(Locale.ROOT));
			}
		}
		return values;
	}
}

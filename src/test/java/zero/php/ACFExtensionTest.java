package zero.php;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.xapi.Runner;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Calls the ACF functions as the PHP runtime does, with the default rule file.
 */
public class ACFExtensionTest {

	/**
	 * Read relative to the working directory; the expected results hold only while this file drops
	 * script and object elements, onclick and onmouseover attributes and the javascript scheme.
	 */
	private static final String RULES = "config/acf-rules.properties";
	private static final String HTML = "<p onclick=\"steal()\">Hi <a href=\"javascript:go()\">there</a></p><script>alert(1)</script>";
	private static final String FILTERED = "<p>Hi <a>there</a></p>";
	/**
	 * Findings come in document order: the p attribute, then the a attribute, then the script
	 * element that follows the paragraph.
	 */
	private static final String FINDINGS = "attribute onclick=\"steal()\" in <p>\n"
			+ "attribute href=\"javascript:go()\" in <a>\nelement <script>";

	private static String call(String function, Object content,
			String contentType, String encoding, String rules) throws Exception {
		return Runner.call(new ACFExtension(), function, content, contentType,
				encoding, rules);
	}

	private static String call(String function, Object content)
			throws Exception {
		return call(function, content, "text/html", "UTF-8", RULES);
	}

	/**
	 * Wraps UTF-8 bytes in a stream resource, the form the stream functions take in place of a
	 * string.
	 */
	private static Resource stream(String content) {
		return new Resource(new Stream(new ByteArrayInputStream(
				content.getBytes(StandardCharsets.UTF_8))));
	}

	@Test
	public void processRemovesActiveContent() throws Exception {
		assertEquals(FILTERED, call("acf_process", HTML));
	}

	@Test
	public void processStreamRemovesActiveContent() throws Exception {
		assertEquals(FILTERED, call("acf_process_stream", stream(HTML)));
	}

	@Test
	public void validateNamesActiveContent() throws Exception {
		assertEquals(FINDINGS, call("acf_validate", HTML));
		// Filtered output holds nothing more to remove, so its findings are empty.
		assertEquals("", call("acf_validate", FILTERED));
	}

	@Test
	public void validateStreamNamesActiveContent() throws Exception {
		assertEquals(FINDINGS, call("acf_validate_stream", stream(HTML)));
	}

	@Test
	public void rulesRemoveElementsAttributePrefixesAndSchemes()
			throws Exception {
		// The script inside object is removed with it and so gives no finding of its own;
		// onMouseOver and the spaced, mixed-case scheme match after lower-casing and trimming.
		String html = "<div title=\"t\"><object data=\"x\"><script>a()</script><p>in</p></object>"
				+ "<b onMouseOver=\"x\">b</b><a href=\" JavaScript:go()\">c</a><a href=\"http://x/\">d</a></div>";
		assertEquals(
				"<div title=\"t\"><b>b</b><a>c</a><a href=\"http://x/\">d</a></div>",
				call("acf_process", html));
		assertEquals("element <object>\nattribute onmouseover=\"x\" in <b>\n"
				+ "attribute href=\" JavaScript:go()\" in <a>",
				call("acf_validate", html));
		// A whole document stays a whole document.
		String document = "<html><head></head><body><p>x</p></body></html>";
		assertEquals(document, call("acf_process", document));
	}

	@Test
	public void errorsReturnNull() throws Exception {
		assertNull(call("acf_process", HTML, "text/plain", "UTF-8", RULES));
		assertNull(call("acf_validate", HTML, "text/html", "UTF-8",
				"missing.properties"));
		// A plain string where a stream resource is expected must also end in NULL.
		assertNull(call("acf_process_stream", HTML));
		assertNull(call("acf_validate_stream", stream(HTML), "text/html",
				"no-such-encoding", RULES));
	}
}

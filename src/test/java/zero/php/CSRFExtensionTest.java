package zero.php;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ibm.phpj.xapi.Runner;

import org.junit.Test;

/**
 * Calls the CSRF functions as the PHP runtime does.
 */
public class CSRFExtensionTest {

	private static String call(String function, String uri) throws Exception {
		return Runner.call(new CSRFExtension(), function, uri);
	}

	@Test
	public void protectedUriAddsTheSameTokenBeforeTheFragment()
			throws Exception {
		String uri = call("csrf_protected_uri", "/app/save");
		// 32 random bytes in unpadded URL-safe Base64 make 43 characters of letters, digits, - and
		// _.
		assertTrue(uri, uri.matches("/app/save\\?csrfToken=[\\w-]{43}"));
		String token = uri.substring(uri.indexOf('=') + 1);
		// The token is made once per run, so later calls repeat it; an existing query takes & and
		// #top stays last.
		assertEquals("/app/save?id=3&csrfToken=" + token + "#top",
				call("csrf_protected_uri", "/app/save?id=3#top"));
		assertEquals("/app/save?csrfToken=" + token + "#top",
				call("csrf_protected_uri", "/app/save#top"));
	}

	@Test
	public void protectedFormFieldCarriesTheToken() throws Exception {
		String uri = call("csrf_protected_uri", "/app/save");
		assertEquals("<input type=\"hidden\" name=\"csrfToken\" value=\""
				+ uri.substring(uri.indexOf('=') + 1) + "\"/>",
				call("csrf_protected_form_field", "/app/save"));
	}
}

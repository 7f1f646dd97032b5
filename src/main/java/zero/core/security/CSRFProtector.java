package zero.core.security;

import java.security.SecureRandom;
import java.util.Base64;

/**
 * Protects URIs and forms against cross-site request forgery by adding a secret token that a
 * later request can be checked against. The token is made once, from SecureRandom, and kept while
 * the program runs.
 */
public final class CSRFProtector {

	/** The query parameter that carries the token. */
	private static final String TOKEN_NAME = "csrfToken";

	private static final String TOKEN = newToken();

	private CSRFProtector() {
	}

	private static String newToken() {
		byte[] secret = new byte[32];
		new SecureRandom().nextBytes(secret);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(secret);
	}

	/** Returns a hidden form field that carries the token, for a form to post back. */
	public static String getProtectedFormField() {
		return "<input type=\"hidden\" name=\"" + TOKEN_NAME + "\" value=\""
				+ TOKEN + "\"/>";
	}

	/**
	 * Returns the URI with the token added as a query parameter, after ? or &, before any
	 * #fragment.
	 */
	public static String getProtectedUri(String uri) {
		int hash = uri.indexOf('#');
		String path = hash < 0 ? uri : uri.substring(0, hash);
		String fragment = hash < 0 ? "" : uri.substring(hash);
		return path + (path.indexOf('?') < 0 ? '?' : '&') + TOKEN_NAME + '='
				+ TOKEN + fragment;
	}
}

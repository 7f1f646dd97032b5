package zero.acf;

/**
 * Thrown when content can't be filtered: an unsupported content type, a rule file that can't be
 * read, an unknown encoding or a failed read.
 */
public class ACFException extends Exception {

	private static final long serialVersionUID = 1L;

	public ACFException(String message, Throwable cause) {
		super(message, cause);
	}
}

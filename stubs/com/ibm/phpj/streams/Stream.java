package com.ibm.phpj.streams;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the PHP runtime: a PHP stream, read from a Java input stream.
 */
public class Stream {

	private final InputStream in;

	public Stream(InputStream in) {
		this.in = in;
	}

	/** Reads up to len bytes into b at off, returning how many, or -1 at the end. */
	public int read(byte[] b, int off, int len) throws IOException {
		return in.read(b, off, len);
	}
}

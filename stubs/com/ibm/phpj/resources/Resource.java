package com.ibm.phpj.resources;

/**
 * Stand-in for the PHP runtime: a PHP resource, such as the handle fopen() returns, holding the
 * Java object that implements it.
 */
public class Resource {

	private final Object implementation;

	public Resource(Object implementation) {
		this.implementation = implementation;
	}

	public Object getImplementation() {
		return implementation;
	}
}

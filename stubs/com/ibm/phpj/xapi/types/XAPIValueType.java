package com.ibm.phpj.xapi.types;

/**
 * Stand-in for the PHP runtime: the type of a PHP value handed to a function.
 */
public enum XAPIValueType {
	String, Resource
}

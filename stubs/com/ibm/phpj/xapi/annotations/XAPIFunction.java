package com.ibm.phpj.xapi.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the PHP runtime: names the PHP function that a method provides.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XAPIFunction {
	String value();
}

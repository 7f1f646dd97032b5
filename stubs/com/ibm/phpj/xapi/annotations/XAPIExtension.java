package com.ibm.phpj.xapi.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the PHP runtime: names the PHP extension that a class provides.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XAPIExtension {
	String value();
}

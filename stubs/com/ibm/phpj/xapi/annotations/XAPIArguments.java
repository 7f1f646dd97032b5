package com.ibm.phpj.xapi.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the PHP runtime: how many arguments a PHP function must be given.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface XAPIArguments {
	int MandatoryArguments();
}

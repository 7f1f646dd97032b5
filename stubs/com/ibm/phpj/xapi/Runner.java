package com.ibm.phpj.xapi;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.streams.Stream;
import com.ibm.phpj.xapi.annotations.XAPIFunction;

import java.io.FileInputStream;
import java.lang.reflect.Method;

/**
 * Stand-in for the PHP runtime: calls one PHP function of an extension and prints what it
 * returns, or NULL. Arguments: extension class, PHP function name, then the function's
 * arguments; one written @FILE is handed over as a stream resource reading FILE, the rest as
 * strings.
 */
public final class Runner {

	public static void main(String[] args) throws Exception {
		Object extension = Class.forName(args[0]).getDeclaredConstructor()
				.newInstance();
		Object[] arguments = new Object[args.length - 2];
		for (int i = 0; i < arguments.length; i++) {
			String argument = args[i + 2];
			arguments[i] = argument.startsWith("@") ? new Resource(new Stream(
					new FileInputStream(argument.substring(1)))) : argument;
		}
		String result = call(extension, args[1], arguments);
		System.out.println(result == null ? "NULL" : result);
	}

	/**
	 * Calls the extension's method whose @XAPIFunction is the PHP function named, and returns
	 * what it set as the return value, or null when it set none.
	 */
	public static String call(Object extension, String function,
			Object... arguments) throws Exception {
		for (Method method : extension.getClass().getMethods()) {
			XAPIFunction annotation = method.getAnnotation(XAPIFunction.class);
			if (annotation != null && annotation.value().equals(function)) {
				RuntimeContext ctxt = new RuntimeContext(arguments);
				method.invoke(extension, ctxt);
				return ctxt.getReturnValue();
			}
		}
		throw new IllegalArgumentException("no function " + function);
	}
}

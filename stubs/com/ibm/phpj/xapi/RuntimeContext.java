package com.ibm.phpj.xapi;

import com.ibm.phpj.resources.Resource;
import com.ibm.phpj.xapi.types.XAPIValueType;

/**
 * Stand-in for the PHP runtime: one PHP function call, holding its arguments (strings or
 * resources) and the value the function returns.
 */
public class RuntimeContext {

	private final Object[] arguments;
	private String returnValue;

	public RuntimeContext(Object... arguments) {
		this.arguments = arguments;
	}

	public int countArguments() {
		return arguments.length;
	}

	public XAPIValueType getArgumentType(int index) {
		return arguments[index] instanceof Resource ? XAPIValueType.Resource
				: XAPIValueType.String;
	}

	public Argument getStringArgument(int index) {
		return new Argument(arguments[index]);
	}

	public Argument getResourceArgument(int index) {
		return new Argument(arguments[index]);
	}

	public void setReturnValue(String value) {
		returnValue = value;
	}

	/** The value the function returned, or null when it set none (PHP's NULL). */
	public String getReturnValue() {
		return returnValue;
	}

	/** One argument, read as the type the function asks for. */
	public static class Argument {

		private final Object value;

		Argument(Object value) {
			this.value = value;
		}

		public String getString() {
			return String.valueOf(value);
		}

		public Resource getResource() {
			return (Resource) value;
		}
	}
}

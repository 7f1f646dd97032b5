package com.ibm.phpj.xapi;

/**
 * Stand-in for the PHP runtime: the base class of an extension that the host loads.
 */
public abstract class ExtensionBaseImpl {
}

/*
 * Funnels every entry, exit, trace and exception overload into log, which checks
 * ORBRas.isTrcLogging on each call, so turning the switch on or off takes effect at once. Each
 * line holds the kind, the numeric type, a class name and the method, then the values printed as a
 * list.
 */
package com.ibm.CORBA.ras;

import java.util.Arrays;

/**
 * Writes one line to System.err for each trace call, while ORBRas.isTrcLogging is on.
 * The object is either the traced instance or its class name.
 */
public class ORBTrcLogger {

	public void entry(long type, Object obj, String method) {
		log("ENTRY", type, obj, method, new Object[0]);
	}

	public void entry(long type, Object obj, String method, Object value1, Object value2) {
		log("ENTRY", type, obj, method, new Object[] { value1, value2 });
	}

	public void exit(long type, Object obj, String method) {
		log("EXIT", type, obj, method, new Object[0]);
	}

	public void exit(long type, Object obj, String method, Object value) {
		log("EXIT", type, obj, method, new Object[] { value });
	}

	public void exit(long type, Object obj, String method, Object[] values) {
		log("EXIT", type, obj, method, values);
	}

	public void trace(long type, Object obj, String method, Object value) {
		log("TRACE", type, obj, method, new Object[] { value });
	}

	public void trace(long type, Object obj, String method, Object value1, Object value2) {
		log("TRACE", type, obj, method, new Object[] { value1, value2 });
	}

	public void exception(long type, Object obj, String method, Throwable t) {
		log("EXCEPTION", type, obj, method, new Object[] { t });
	}

	private void log(String kind, long type, Object obj, String method, Object[] values) {
		if (ORBRas.isTrcLogging) {
			// A String is used as the class name itself; any other object gives its runtime class
			// name, and a null object throws NullPointerException while logging is on.
			String className = obj instanceof String ? (String) obj : obj.getClass().getName();
			System.err.println(kind + " " + type + " " + className + " " + method + " " + Arrays.asList(values));
		}
	}
}

package com.ibm.CORBA.ras;

/**
 * Holds the ORB's trace switch and its trace logger.
 */
public class ORBRas {
	/** On when the system property com.ibm.CORBA.Debug is true */
	public static boolean isTrcLogging = Boolean.getBoolean("com.ibm.CORBA.Debug");

	public static final ORBTrcLogger orbTrcLogger = new ORBTrcLogger();
}

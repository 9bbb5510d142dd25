package com.ibm.rmi.util;

/**
 * The partner version of this ORB build, a 1.3.1 ORB. Major is release 1.3 as 0x0103.
 */
public class PartnerVersionUtil {

	public static short getORB_MAJOR() {
		return 0x0103;
	}

	public static short getORB_MINOR() {
		return 1;
	}

	public static boolean isORB14OrGreater(short major, short minor) {
		return major >= 0x0104;
	}
}

package com.ibm.rmi.util;

import org.jacorb.orb.SystemExceptionHelper;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.portable.InputStream;

/**
 * Helpers for system exceptions carried in Anys and streams.
 */
public class Utility {
	private static final String CORBA_PREFIX = "IDL:omg.org/CORBA/";

	/**
	 * @return true for the repository id of one of org.omg.CORBA's system exceptions
	 */
	public static boolean isSystemException(String repositoryId) {
		if (!repositoryId.startsWith(CORBA_PREFIX) || !repositoryId.endsWith(":1.0"))
			return false;
		try {
			String name = repositoryId.substring(CORBA_PREFIX.length(), repositoryId.length() - 4);
			return SystemException.class.isAssignableFrom(Class.forName("org.omg.CORBA." + name));
		} catch (ClassNotFoundException e) {
			return false;
		}
	}

	public static SystemException readSystemException(InputStream in) {
		return SystemExceptionHelper.read(in);
	}
}

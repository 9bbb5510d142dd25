package com.ibm.rmi.io;

/**
 * Loads the ORB's native library, libibmorb, once.
 */
public class LibraryManager {
	private static Boolean loaded;

	/**
	 * @return true when the native library loaded
	 */
	public static synchronized boolean load() {
		if (loaded == null) {
			try {
				System.loadLibrary("ibmorb");
				loaded = Boolean.TRUE;
			} catch (UnsatisfiedLinkError e) {
				loaded = Boolean.FALSE;
			} catch (SecurityException e) {
				loaded = Boolean.FALSE;
			}
		}
		return loaded.booleanValue();
	}
}

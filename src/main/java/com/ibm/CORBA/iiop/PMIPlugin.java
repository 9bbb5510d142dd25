package com.ibm.CORBA.iiop;

/**
 * Performance monitoring plug-in, handed in by the application server that embeds the ORB.
 */
public interface PMIPlugin {
	/**
	 * @param millis the time taken to find the servant of a request
	 */
	void postObjectReferenceLookup(long millis);
}

package com.ibm.CORBA.iiop;

import java.util.Properties;

/**
 * The endpoint of this server. No socket is opened: requests reach the server
 * subcontracts in process.
 */
public class TransportManager {
	private final Profile serverProfile;

	public TransportManager(Properties props) {
		serverProfile = new Profile(props.getProperty("com.ibm.CORBA.LocalHost", "localhost"),
			Integer.parseInt(props.getProperty("com.ibm.CORBA.ListenerPort", "0")), null);
	}

	/**
	 * @return the host and port of this server, with no object key
	 */
	public Profile getServerIIOPProfile() {
		return serverProfile;
	}
}

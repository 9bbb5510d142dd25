/*
 * Holds one endpoint and its object key as a value whose equality and hash cover host, port and
 * key together.
 */
package com.ibm.CORBA.iiop;

import java.util.Objects;

/**
 * An IIOP profile: host, port and object key.
 */
public class Profile {
	private final String host;
	private final int port;
	private final ObjectKey objectKey;

	public Profile(String host, int port, ObjectKey objectKey) {
		this.host = host;
		this.port = port;
		this.objectKey = objectKey;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public ObjectKey getObjectKeyObject() {
		return objectKey;
	}

	public boolean equals(Object other) {
		if (!(other instanceof Profile))
			return false;
		Profile profile = (Profile) other;
		// The host must not be null, while the key may be, which Objects.equals allows: two
		// key-less server profiles with the same endpoint are equal.
		return host.equals(profile.host) && port == profile.port && Objects.equals(objectKey, profile.objectKey);
	}

	public int hashCode() {
		return Objects.hash(host, Integer.valueOf(port), objectKey);
	}

	public String toString() {
		return host + ":" + port + " " + objectKey;
	}
}

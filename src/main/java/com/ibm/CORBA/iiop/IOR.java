package com.ibm.CORBA.iiop;

/**
 * An interoperable object reference.
 */
public interface IOR {
	/** @return the first profile */
	Profile getProfile();

	Profile getProfile(int index);
}

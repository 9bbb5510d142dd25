package com.ibm.CORBA.iiop;

/**
 * The part of an object key that names the servant.
 */
public interface UserKey {
	byte[] getBytes();
}

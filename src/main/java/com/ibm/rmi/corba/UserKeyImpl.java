/*
 * Wraps user key bytes so that keys with equal contents are equal and hash alike, which lets them
 * serve as hash table keys.
 */
package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.UserKey;

import java.util.Arrays;

/**
 * A user key made of bytes.
 */
public class UserKeyImpl implements UserKey {
	private final byte[] bytes;

	public UserKeyImpl(byte[] bytes) {
		this.bytes = bytes;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public boolean equals(Object other) {
		return other instanceof UserKeyImpl && Arrays.equals(bytes, ((UserKeyImpl) other).bytes);
	}

	public int hashCode() {
		return Arrays.hashCode(bytes);
	}
}

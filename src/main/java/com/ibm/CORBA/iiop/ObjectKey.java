/*
 * Packs and unpacks the object key as big-endian bytes through ByteBuffer: four ints at offsets 0,
 * 4, 8 and 12, the user key from offset 16, then any system key bytes. Equality, hashing and the
 * hex string all work on that byte array, so keys built from the same parts compare equal.
 */
package com.ibm.CORBA.iiop;

import com.ibm.rmi.corba.UserKeyImpl;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HexFormat;

/**
 * An object key: magic, subcontract id, server id, the user key's length and bytes,
 * then any system key bytes.
 */
public class ObjectKey {
	private final byte[] bytes;

	public ObjectKey(byte[] bytes) {
		this.bytes = bytes;
	}

	public ObjectKey(int magic, int scid, int serverId, UserKey userKey, byte[] systemKeyBytes) {
		byte[] userBytes = userKey.getBytes();
		int systemLength = systemKeyBytes == null ? 0 : systemKeyBytes.length;
		// The first 16 bytes hold the four ints; e.g. a 4-byte user key and no system key give a
		// 20-byte array.
		ByteBuffer buffer = ByteBuffer.allocate(16 + userBytes.length + systemLength);
		buffer.putInt(magic).putInt(scid).putInt(serverId).putInt(userBytes.length).put(userBytes);
		if (systemKeyBytes != null)
			buffer.put(systemKeyBytes);
		bytes = buffer.array();
	}

	public int getServerId() {
		return ByteBuffer.wrap(bytes).getInt(8);
	}

	public UserKey getUserKeyObject() {
		int length = ByteBuffer.wrap(bytes).getInt(12);
		return new UserKeyImpl(Arrays.copyOfRange(bytes, 16, 16 + length));
	}

	public byte[] getBytes() {
		return bytes;
	}

	public boolean equals(Object other) {
		return other instanceof ObjectKey && Arrays.equals(bytes, ((ObjectKey) other).bytes);
	}

	public int hashCode() {
		return Arrays.hashCode(bytes);
	}

	public String toString() {
		return HexFormat.of().formatHex(bytes);
	}
}

package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.UserKey;

import java.nio.ByteBuffer;
import java.util.Hashtable;

/**
 * Keeps transient servants in memory, each under a key from a counter.
 */
public class TransientObjectManager implements ObjectManagerInterface {
	private final Hashtable servants = new Hashtable();
	private int lastKey;

	public synchronized UserKey storeServant(Object servant) {
		UserKey userKey = new UserKeyImpl(ByteBuffer.allocate(4).putInt(++lastKey).array());
		servants.put(userKey, servant);
		return userKey;
	}

	public Object lookupServant(UserKey userKey) {
		return servants.get(userKey);
	}

	public void deleteServant(UserKey userKey) {
		servants.remove(userKey);
	}

	public Object preinvoke(Object servant, String method) {
		return servant;
	}

	public void postinvoke(Object cookie) {
		// a transient servant has nothing to undo
	}
}

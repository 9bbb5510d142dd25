package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.UserKey;

/**
 * The servant management strategy of a server subcontract.
 */
public interface ObjectManagerInterface {
	/** @return a new key for the servant */
	UserKey storeServant(Object servant);

	/** @return the servant of the key, or null */
	Object lookupServant(UserKey userKey);

	void deleteServant(UserKey userKey);

	/** @return the cookie to hand to postinvoke */
	Object preinvoke(Object servant, String method);

	void postinvoke(Object cookie);
}

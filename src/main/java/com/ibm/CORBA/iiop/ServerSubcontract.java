package com.ibm.CORBA.iiop;

/**
 * The server side of a subcontract: exports servants as object references,
 * finds them by object key, dispatches requests to them and unexports them.
 */
public interface ServerSubcontract {
	/**
	 * @return null when the object is served here
	 * @exception org.omg.CORBA.OBJECT_NOT_EXIST for a foreign server id or an unknown key
	 */
	IOR locate(ObjectKey objectKey) throws org.omg.CORBA.OBJECT_NOT_EXIST;

	/** @return true when getServant answers servants */
	boolean isServantSupported();

	/** @return the servant of the key, or null */
	Object getServant(ObjectKey objectKey);

	/** Hands a request to its servant and turns every outcome into a reply. */
	ServerResponse dispatch(ServerRequest request);

	/** Removes the servant of an object reference and unexports the reference. */
	void destroyObjref(Object self);

	/**
	 * @param userKey the key of the servant, or null for a new one
	 * @return the servant, now an object reference for the profile's endpoint
	 */
	Object createObjref(UserKey userKey, Object servant, Profile profile);
}

package com.ibm.CORBA.iiop;

/**
 * A GIOP request.
 */
public interface Request {
	ObjectKey getObjectKeyObject();
}

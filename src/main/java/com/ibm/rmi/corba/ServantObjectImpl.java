package com.ibm.rmi.corba;

import org.omg.CORBA.portable.ServantObject;

/**
 * The servant behind an object reference.
 */
public class ServantObjectImpl extends ServantObject {

	public ServantObjectImpl(Object servant) {
		this.servant = servant;
	}
}

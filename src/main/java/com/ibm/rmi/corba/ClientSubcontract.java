package com.ibm.rmi.corba;

import com.ibm.CORBA.iiop.ORB;
import com.ibm.CORBA.iiop.ServerDelegate;

import org.omg.CORBA.portable.Delegate;

/**
 * The delegate of an object reference, as the server subcontracts use it.
 */
public abstract class ClientSubcontract extends Delegate {

	public abstract void setOrb(ORB orb, com.ibm.rmi.IOR ior, Object servant, ServerDelegate serverDelegate);

	public abstract ServantObjectImpl getServant();

	/** @return the number of requests in progress, negative once unexported */
	public abstract int incrementRequestCounter();

	public abstract void decrementRequestCounter(ServantObjectImpl servantObject);

	public abstract com.ibm.rmi.IOR marshal();

	public abstract void unexport();
}
